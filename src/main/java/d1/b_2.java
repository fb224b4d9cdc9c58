package d1;

/** A payload encoding, by name. */
public final class b_2 {
    public final String a;

    public b_2(final String a) {
        this.a = a;
    }
}
