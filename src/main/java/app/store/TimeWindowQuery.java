/*
 * Builds the metrics time window from the database: it reads last_metrics_ms from the
 * metrics_state row and pairs it with a time fixed at construction, so a stored 1000 and a now of
 * 5000 give the window 1000 to 5000.
 */
package app.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.metrics.TimeWindow;

/** Reads the stored last metrics time and gives the window from it up to now. */
public final class TimeWindowQuery implements Function {
    /**
     * End of the window, taken when the query is created rather than when the store runs it.
     */
    private final long now;

    public TimeWindowQuery(final long now) {
        this.now = now;
    }

    @Override
    public Object apply(final Object o) {
        final Cursor cursor = ((SQLiteDatabase) o).rawQuery("SELECT last_metrics_ms FROM metrics_state LIMIT 1", null);
        try {
            // LIMIT 1 means at most the first row is read.
            cursor.moveToNext();
            return new TimeWindow(cursor.getLong(0), now);
        } finally {
            cursor.close();
        }
    }
}
