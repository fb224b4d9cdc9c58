/*
 * Immutable single-field link; following next repeatedly walks the chain to the task at its end.
 */
package app.util;

/** A link in a chain of holders: next is the next link or the task at its end. */
public final class ChainLink {
    public final Object next;

    public ChainLink(final Object next) {
        this.next = next;
    }
}
