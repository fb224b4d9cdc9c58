/*
 * Probes a system property, a file path or a named binary in the directories of an environment
 * variable, recording each find under a key. findApplicationInfo gives null for a package that is
 * not installed.
 */
package app.events;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemProperties;

import java.io.File;

/** The root check's reporter; its probes report each hit. */
public final class RootDetector extends Reporter {
    public static ApplicationInfo findApplicationInfo(final Context context, final String name) {
        try {
            return context.getPackageManager().getApplicationInfo(name, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            return null;
        }
    }

    public void reportValue(final String key, final String value) {
        report(key, value);
    }

    public boolean hasProperty(final String name, final String value) {
        // value must be non-null, and the report is made only on an exact match.
        final boolean found = value.equals(SystemProperties.get(name));
        if (found) {
            report(name, value);
        }
        return found;
    }

    public boolean hasPath(final String path) {
        final boolean found = new File(path).exists();
        if (found) {
            // The path serves as both the key and the value.
            report(path, path);
        }
        return found;
    }

    /** Looks for the binary in the directories of the search path, named as run() names it. */
    public boolean hasBinary(final String name) {
        // The variable name and the separator come from StringDecoder.decode of the hex texts, and
        // split reads the separator as a regex.
        final String searchPath = System.getenv(StringDecoder.decode(StringDecoder.toBytes("8F7B9432")));
        if (searchPath != null) {
            for (final String dir : searchPath.split(StringDecoder.decode(StringDecoder.toBytes("E5")))) {
                // Stops at the first directory that holds the file, so only that hit is reported.
                if (hasPath(new File(dir, name).getPath())) {
                    return true;
                }
            }
        }
        return false;
    }
}
