package R1;

/** A task: i() tells whether it succeeded, f() gives its exception and g() its result. */
public abstract class i_2 {
    public abstract boolean i();

    public abstract Exception f();

    public abstract Object g();
}
