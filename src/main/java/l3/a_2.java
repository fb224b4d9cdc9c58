package l3;

/** A library version component: a the name, b the version. */
public final class a_2 {
    public final String a;
    public final String b;

    public a_2(final String a, final String b) {
        this.a = a;
        this.b = b;
    }
}
