package s2;

/** The component container, handed in by the program that hosts the components. */
public interface q_2 {
    Object a(Class type);
}
