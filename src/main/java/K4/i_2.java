package K4;

public final class i_2 {
    private i_2() {
    }

    /** Throws NullPointerException naming the value when it is null. */
    public static void e(final Object value, final String name) {
        if (value == null) {
            throw new NullPointerException(name);
        }
    }
}
