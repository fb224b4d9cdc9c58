package m3;

/** The backend throttled the fetch. */
public final class i_2 extends g_2 {
    public i_2(final String message) {
        super(message, null);
    }
}
