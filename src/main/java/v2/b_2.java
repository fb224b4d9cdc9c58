package v2;

/** A rollouts state subscriber, supplied by the caller. */
public interface b_2 {
    void a(q3.d_2 state);
}
