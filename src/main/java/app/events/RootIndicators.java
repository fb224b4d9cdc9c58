package app.events;

/** The names the root checks look for; empty until the caller's configuration fills them. */
public final class RootIndicators {
    public static String[] suPaths = {};
    public static String[] rootFiles = {};
    public static String[] writablePaths = {};
    public static String[] suspiciousNames = {};

    private RootIndicators() {
    }
}
