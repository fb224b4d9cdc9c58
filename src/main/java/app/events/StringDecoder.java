/*
 * Converts between hex text and bytes; decode always gives uppercase text with two digits per
 * byte.
 */
package app.events;

/**
 * Stand-in for the project's string decoder. The project's rule keeps hidden names hidden, so this
 * decodes nothing: unpack and toBytes read the hex text into bytes, and decode gives the same hex
 * text back. Every hidden name reaches the platform as its encoded text.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    public static byte[] unpack(final String hex) {
        return toBytes(hex);
    }

    public static byte[] toBytes(final String hex) {
        // An odd length drops the last digit, so "ABC" gives one byte, 0xAB; a pair that is not
        // hex throws NumberFormatException.
        final byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String decode(final byte[] bytes) {
        final StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (final byte b : bytes) {
            // A Byte formats as unsigned, so (byte) 0xA0 gives "A0", not "FFFFFFA0".
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
