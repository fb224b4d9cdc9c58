/*
 * Null-tolerant string equality: two nulls are equal, and a null never equals a string.
 */
package app.util;

import java.util.Objects;

public final class Strings {
    private Strings() {
    }

    public static boolean equal(final String first, final String second) {
        return Objects.equals(first, second);
    }
}
