package m3;

import R1.a_2;
import R1.i_2;

/** The continuation after activation: TRUE once the activated config is stored. */
public final class e_2 implements a_2 {
    public final f_2 a;

    public e_2(final f_2 a) {
        this.a = a;
    }

    @Override
    public Object g(final i_2 task) {
        return task.i();
    }
}
