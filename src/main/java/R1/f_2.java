package R1;

/** Called with the result of a finished task. */
public interface f_2 {
    void f(Object result);
}
