package app.components;

/** A library version component: the name and the version. */
public final class LibraryVersion {
    public final String name;
    public final String version;

    public LibraryVersion(final String a, final String b) {
        this.name = a;
        this.version = b;
    }
}
