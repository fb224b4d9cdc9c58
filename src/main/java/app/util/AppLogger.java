/*
 * Thin wrapper that writes an info-level message through android.util.Log.
 */
package app.util;

import android.util.Log;

public final class AppLogger {
    private AppLogger() {
    }

    public static void info(final String tag, final String message) {
        Log.i(tag, message);
    }
}
