/*
 * Mutable four-slot container; EventStoreTest presets second to a list before building metrics.
 */
package app.util;

/** A plain holder; each caller gives the fields its own meaning. */
public final class Holder {
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
}
