/*
 * Callback the store applies to a database or cursor; TimeWindowQuery, for example, casts its
 * argument to SQLiteDatabase.
 */
package app.store;

/** A function over a database or a cursor, run by the store. */
public interface Function {
    Object apply(Object o);
}
