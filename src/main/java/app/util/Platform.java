/*
 * Static helpers over android.util.Log, Runtime.exec and android.os.SystemProperties.
 */
package app.util;

import android.os.SystemProperties;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Logging, commands and system properties for the checks and the store. */
public final class Platform {
    private Platform() {
    }

    /** Logs a warning built from the format and its arguments. */
    public static void warn(final String tag, final String format, final Object... args) {
        // String.format throws IllegalFormatException when the format and arguments disagree, so
        // such a call fails before anything is logged.
        Log.w(tag, String.format(format, args));
    }

    /** Runs the command and returns what it printed. */
    public static String runCommand(final String command) throws IOException {
        // Runtime.exec splits the string on whitespace with no shell, so quoting, pipes and
        // redirects are not interpreted.
        final Process process = Runtime.getRuntime().exec(command);
        try {
            // Reads standard output until end of stream, blocking until the process closes it;
            // standard error is not read.
            return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            // destroy runs even when the read throws, so the process is not left running.
            process.destroy();
        }
    }

    /** The system property as an Integer, 0 when it is unset or not a number. */
    public static Integer getIntProperty(final String name) {
        // SystemProperties.getInt returns the default 0 when the property is unset or not a
        // number, and the int is boxed on return.
        return SystemProperties.getInt(name, 0);
    }
}
