/*
 * Builds an empty ApplicationInfoFlags value for the PackageManager calls that take one.
 */
package app.util;

import android.content.pm.PackageManager;

public final class PackageFlags {
    private PackageFlags() {
    }

    /** No flags, as the int overload's 0 on older releases. */
    public static PackageManager.ApplicationInfoFlags getFlags() {
        // ApplicationInfoFlags exists only from API 33, so callers must run at that level or
        // higher.
        return PackageManager.ApplicationInfoFlags.of(0);
    }
}
