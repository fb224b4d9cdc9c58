/*
 * Holds the preferences that the config classes share and writes the realtime backoff state.
 */
package app.config;

import android.content.SharedPreferences;

import java.util.Date;

/** The config metadata in SharedPreferences, written under the lock. */
public final class ConfigMetadata {
    /**
     * A backoff end of -1 ms, which lies before any real time.
     */
    public static final Date NO_BACKOFF = new Date(-1L);

    public final SharedPreferences preferences;
    public final Object lock = new Object();

    public ConfigMetadata(final SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** Stores the count of failed realtime streams and the time the backoff ends. */
    public void setBackoff(final int count, final Date until) {
        // The failure count and the end time go in one editor, and the lock keeps two callers'
        // writes from interleaving.
        synchronized (lock) {
            preferences.edit().putInt("realtime_failed_streams", count).putLong("realtime_backoff_until_ms", until.getTime()).apply();
        }
    }
}
