package A3;

/** A plain holder; each caller gives the fields its own meaning. */
public final class f_2 {
    public Object k;
    public Object l;
    public Object m;
    public Object n;
}
