/*
 * Callback for SettableTask.continueWith, called with the source task on the executor.
 */
package app.tasks;

/** A continuation: gets the finished task and returns the next task's value. */
public interface Continuation {
    Object g(Task task);
}
