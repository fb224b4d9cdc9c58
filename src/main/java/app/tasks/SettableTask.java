/*
 * Task whose state is guarded by its own monitor. setResult and setException mark it complete, and
 * the getters read under the same lock, so threads see a consistent state. continueWith chains a
 * new task that the continuation's value or exception completes. Tasks and TaskCompletionSource
 * create and complete these tasks.
 */
package app.tasks;

import java.util.concurrent.Executor;

/** The task class. It completes once, with setResult or setException; nothing here waits. */
public class SettableTask extends Task {
    /**
     * Set by either setter; isSuccessful needs it so that a task never set is not reported as
     * successful.
     */
    private boolean complete;
    private Object result;
    private Exception exception;

    @Override
    public synchronized boolean isSuccessful() {
        // A null exception alone does not count as success, because the task must also be
        // complete.
        return complete && exception == null;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }

    @Override
    public synchronized Object getResult() {
        return result;
    }

    public synchronized void setResult(final Object result) {
        this.result = result;
        this.complete = true;
    }

    /**
     * Passing null still completes the task, and since exception stays null, isSuccessful then
     * returns true with a null result.
     */
    public synchronized void setException(final Exception exception) {
        this.exception = exception;
        this.complete = true;
    }

    /** Runs the continuation on the executor; its value, or what it throws, completes the new task. */
    public SettableTask continueWith(final Executor executor, final Continuation continuation) {
        final SettableTask next = new SettableTask();
        // The continuation is handed to the executor at once, whether or not this task has
        // completed yet, so it sees whatever state exists when it runs.
        executor.execute(() -> {
            try {
                next.setResult(continuation.g(this));
            } catch (Exception ex) {
                next.setException(ex);
            }
        });
        return next;
    }
}
