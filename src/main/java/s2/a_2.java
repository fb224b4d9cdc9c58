package s2;

/** A component: f is its factory. */
public final class a_2 {
    public final c_2 f;

    public a_2(final c_2 f) {
        this.f = f;
    }
}
