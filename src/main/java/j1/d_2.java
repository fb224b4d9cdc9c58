package j1;

/** a events dropped for reason b. */
public final class d_2 {
    public final long a;
    public final c_2 b;

    public d_2(final long a, final c_2 b) {
        this.a = a;
        this.b = b;
    }
}
