/*
 * Pairs payload bytes with the encoding that tells how to read them.
 */
package app.store;

/** An event payload: its encoding and its bytes. */
public final class EncodedPayload {
    public final Encoding encoding;
    public final byte[] bytes;

    public EncodedPayload(final Encoding encoding, final byte[] bytes) {
        this.encoding = encoding;
        this.bytes = bytes;
    }
}
