/*
 * Carries a library name and its version string as one value, set once at construction.
 */
package app.components;

/** A library version component: the name and the version. */
public final class LibraryVersion {
    public final String name;
    public final String version;

    public LibraryVersion(final String name, final String version) {
        this.name = name;
        this.version = version;
    }
}
