package app.store;

/** An event payload: its encoding and its bytes. */
public final class EncodedPayload {
    public final Encoding encoding;
    public final byte[] bytes;

    public EncodedPayload(final Encoding a, final byte[] b) {
        this.encoding = a;
        this.bytes = b;
    }
}
