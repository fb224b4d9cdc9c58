package R1;

/** A continuation that returns a task of its own. */
public interface h_2 {
    s_2 k(Object o);
}
