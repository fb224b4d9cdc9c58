package R1;

/** A continuation: gets the finished task and returns the next task's value. */
public interface a_2 {
    Object g(i_2 task);
}
