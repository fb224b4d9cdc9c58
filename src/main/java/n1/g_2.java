package n1;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Reads the stored last metrics time and gives the window from it up to now. */
public final class g_2 implements h_2 {
    private final long now;

    public g_2(final long now) {
        this.now = now;
    }

    @Override
    public Object apply(final Object o) {
        final Cursor cursor = ((SQLiteDatabase) o).rawQuery("SELECT last_metrics_ms FROM metrics_state LIMIT 1", null);
        try {
            cursor.moveToNext();
            return new j1.g_2(cursor.getLong(0), now);
        } finally {
            cursor.close();
        }
    }
}
