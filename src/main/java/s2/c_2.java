package s2;

/** A component factory. */
public interface c_2 {
    Object f(q_2 container);
}
