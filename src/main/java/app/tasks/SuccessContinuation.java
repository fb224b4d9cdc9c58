/*
 * Callback that maps a value to a further SettableTask for chaining.
 */
package app.tasks;

/** A continuation that returns a task of its own. */
public interface SuccessContinuation {
    SettableTask k(Object o);
}
