package n1;

/** A function over a database or a cursor, run by the store. */
public interface h_2 {
    Object apply(Object o);
}
