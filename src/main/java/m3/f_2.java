package m3;

import java.util.concurrent.Executor;

/** The remote config: b the executor continuations run on, d the activated cache. */
public final class f_2 {
    public final Executor b;
    public final n3.c_2 d;

    public f_2(final Executor b, final n3.c_2 d) {
        this.b = b;
        this.d = d;
    }
}
