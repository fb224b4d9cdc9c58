/*
 * Names a payload encoding; EventStore's default is "proto".
 */
package app.store;

/** A payload encoding, by name. */
public final class Encoding {
    public final String name;

    public Encoding(final String name) {
        this.name = name;
    }
}
