package o1;

/** A unit of work run on the store. */
public interface b_2 {
    Object execute();
}
