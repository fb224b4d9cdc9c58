/*
 * Reports the first mapped path that contains a suspicious name and signals the outcome by which
 * of two fixed arrays it returns. decode passes any byte name through StringDecoder.
 */
package app.events;

import java.io.Closeable;
import java.io.IOException;
import java.util.Set;

/**
 * The hook check's reporter and its hidden names. The byte constants are short placeholders;
 * decode, like StringDecoder, gives their hex text back. baseline and sentinel are compared by
 * reference only.
 */
public final class RootCheckParams extends Reporter {
    public static final byte[] packageA = {0x0A};
    public static final byte[] packageB = {0x0B};
    public static final byte[] dexClass = {0x0C};
    public static final byte[] dexMethodA = {0x0D};
    public static final byte[] dexMethodB = {0x0E};
    public static final byte[] frameworkClass = {0x0F};
    public static final byte[] bridgeClass = {0x10};
    public static final byte[] bridgeMethod = {0x11};
    public static final byte[] baseline = {0, 0};
    public static final byte[] sentinel = {0, 0, 0};

    public String decode(final byte[] bytes) {
        return StringDecoder.decode(bytes);
    }

    /** sentinel, reported, when a mapped path holds a suspicious name; baseline otherwise. */
    public byte[] checkPaths(final Set<String> paths) {
        // While RootIndicators.suspiciousNames is left empty, nothing matches and baseline is
        // returned for any set.
        for (final String path : paths) {
            for (final String name : RootIndicators.suspiciousNames) {
                if (path.contains(name)) {
                    // Only the first hit is reported, keyed by the name, with the path as its
                    // value.
                    report(name, path);
                    return sentinel;
                }
            }
        }
        return baseline;
    }

    public static void closeQuietly(final Closeable closeable) {
        // A null closeable is ignored, and a close that fails is swallowed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ex) {
                // nothing to do
            }
        }
    }
}
