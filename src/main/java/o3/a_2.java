package o3;

/** Hands state b to subscriber a when run; c is the caller's kind. */
public final class a_2 implements Runnable {
    public final v2.b_2 a;
    public final q3.d_2 b;
    public final int c;

    public a_2(final v2.b_2 a, final q3.d_2 b, final int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public void run() {
        a.a(b);
    }
}
