/*
 * Success callback that takes the finished task's result as an untyped Object.
 */
package app.tasks;

/** Called with the result of a finished task. */
public interface OnSuccessListener {
    void f(Object result);
}
