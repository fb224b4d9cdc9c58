package n3;

import android.content.SharedPreferences;

import java.util.Date;

/** The config metadata in a's SharedPreferences, written under lock b. */
public final class o_2 {
    public static final Date g = new Date(-1L);

    public final SharedPreferences a;
    public final Object b = new Object();

    public o_2(final SharedPreferences a) {
        this.a = a;
    }

    /** Stores the count of failed realtime streams and the time the backoff ends. */
    public void e(final int count, final Date until) {
        synchronized (b) {
            a.edit().putInt("realtime_failed_streams", count).putLong("realtime_backoff_until_ms", until.getTime()).apply();
        }
    }
}
