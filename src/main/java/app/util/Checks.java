/*
 * Argument guard that fails fast with a NullPointerException whose message is the given name.
 */
package app.util;

public final class Checks {
    private Checks() {
    }

    /** Throws NullPointerException naming the value when it is null. */
    public static void checkNotNull(final Object value, final String name) {
        // Only null fails; empty strings and every other value pass.
        if (value == null) {
            throw new NullPointerException(name);
        }
    }
}
