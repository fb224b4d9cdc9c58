/*
 * Creates a StringBuilder that already holds the given start text.
 */
package app.util;

public final class StringBuilders {
    private StringBuilders() {
    }

    public static StringBuilder startWith(final String start) {
        final StringBuilder builder = new StringBuilder();
        // A null start appends the four characters "null" rather than failing.
        builder.append(start);
        return builder;
    }
}
