package R1;

import java.util.concurrent.Executor;

/** The task class. It completes once, with o(result) or n(exception); nothing here waits. */
public class s_2 extends i_2 {
    private boolean complete;
    private Object result;
    private Exception exception;

    @Override
    public synchronized boolean i() {
        return complete && exception == null;
    }

    @Override
    public synchronized Exception f() {
        return exception;
    }

    @Override
    public synchronized Object g() {
        return result;
    }

    public synchronized void o(final Object result) {
        this.result = result;
        this.complete = true;
    }

    public synchronized void n(final Exception exception) {
        this.exception = exception;
        this.complete = true;
    }

    /** Runs the continuation on the executor; its value, or what it throws, completes the new task. */
    public s_2 j(final Executor executor, final a_2 continuation) {
        final s_2 next = new s_2();
        executor.execute(() -> {
            try {
                next.o(continuation.g(this));
            } catch (Exception ex) {
                next.n(ex);
            }
        });
        return next;
    }
}
