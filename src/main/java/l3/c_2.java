package l3;

/** A link in a chain of holders: k is the next link or the task at its end. */
public final class c_2 {
    public final Object k;

    public c_2(final Object k) {
        this.k = k;
    }
}
