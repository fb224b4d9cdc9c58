/*
 * Callback for work the store runs, returning its result as a plain Object.
 */
package app.store;

/** A unit of work run on the store. */
public interface StoreOperation {
    Object execute();
}
