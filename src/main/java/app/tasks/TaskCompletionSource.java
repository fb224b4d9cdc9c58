/*
 * Exposes one fresh SettableTask and forwards both completion calls to it, so a producer completes
 * the same task a consumer holds.
 */
package app.tasks;

/** A completion source: setResult and setException complete its task. */
public final class TaskCompletionSource {
    public final SettableTask task = new SettableTask();

    public void setResult(final Object result) {
        task.setResult(result);
    }

    public void setException(final Exception exception) {
        task.setException(exception);
    }
}
