package m3;

/** Malformed config data. */
public final class h_2 extends g_2 {
    public h_2(final String message, final Throwable cause) {
        super(message, cause);
    }
}
