/*
 * Read-only view of a task's outcome; SettableTask is the implementation here.
 */
package app.tasks;

/** A task that succeeds with a result or fails with an exception. */
public abstract class Task {
    public abstract boolean isSuccessful();

    public abstract Exception getException();

    public abstract Object getResult();
}
