package m3;

/** A remote config client failure with its cause. */
public class g_2 extends Exception {
    public g_2(final String message, final Throwable cause) {
        super(message, cause);
    }
}
