/*
 * Factories for tasks that are already complete when they are returned.
 */
package app.tasks;

/** Finished tasks. */
public final class Tasks {
    private Tasks() {
    }

    public static SettableTask forResult(final Object value) {
        final SettableTask task = new SettableTask();
        task.setResult(value);
        return task;
    }

    /**
     * The returned task is complete but not successful, and getResult gives null.
     */
    public static SettableTask forException(final Exception exception) {
        final SettableTask task = new SettableTask();
        task.setException(exception);
        return task;
    }
}
