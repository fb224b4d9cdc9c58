package S2;

/** An installation auth token result: a the token. */
public final class a_2 {
    public final String a;

    public a_2(final String a) {
        this.a = a;
    }
}
