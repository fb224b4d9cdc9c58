/*
 * Stores events and their bookkeeping in SQLite. onConfigure turns on foreign keys before onCreate
 * builds the tables, so deleting a transport context cascades to its events and then to their
 * payload chunks and metadata. inTransaction is the single path for grouped writes, and
 * recordDrops uses it to keep drop totals per source and reason. findContextId and toIdList help
 * build queries in SQL text.
 */
package app.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import app.metrics.DropReason;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.Supplier;

/**
 * The SQLite event store. Its schema is created on first use: events with their payload chunks
 * and metadata, the transport contexts, the drop counts per log source and reason, and the time
 * the metrics window starts from. The limits, the clock and the app's package name are handed in
 * by the caller.
 */
public final class EventStore extends SQLiteOpenHelper {
    /** The clock: getTime() is the time in ms. */
    public interface Clock {
        /**
         * Read once at creation to seed metrics_state, so the first metrics window starts when the
         * database is created.
         */
        long getTime();
    }

    public static final Encoding DEFAULT_ENCODING = new Encoding("proto");

    public final StoreConfig config;
    public final Clock clock;
    public final Supplier<String> packageName;

    /** A null name keeps the database in memory. */
    public EventStore(final Context context, final String name, final StoreConfig config, final Clock clock, final Supplier<String> packageName) {
        // Version 1 with no cursor factory; the database opens lazily on the first getDatabase
        // call.
        super(context, name, null, 1);
        this.config = config;
        this.clock = clock;
        this.packageName = packageName;
    }

    @Override
    public void onConfigure(final SQLiteDatabase db) {
        // Without this, SQLite ignores the REFERENCES clauses and ON DELETE CASCADE leaves orphan
        // rows behind.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // A context row is identified by its backend, priority and extras, the same triple that
        // findContextId matches on.
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL,"
                + " priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL, extras TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL"
                + " REFERENCES transport_contexts(_id) ON DELETE CASCADE, transport_name TEXT NOT NULL,"
                + " timestamp_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL, payload_encoding TEXT,"
                + " payload BLOB NOT NULL, code INTEGER, num_attempts INTEGER NOT NULL,"
                + " inline BOOLEAN NOT NULL DEFAULT 1, product_id INTEGER, pseudonymous_id TEXT,"
                + " experiment_ids_clear_blob BLOB, experiment_ids_encrypted_blob BLOB)");
        // A payload can be split into numbered chunks, and the key allows each sequence number
        // only once per event.
        db.execSQL("CREATE TABLE event_payloads (event_id INTEGER NOT NULL REFERENCES events(_id) ON DELETE CASCADE,"
                + " sequence_num INTEGER NOT NULL, bytes BLOB NOT NULL, PRIMARY KEY (event_id, sequence_num))");
        db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL"
                + " REFERENCES events(_id) ON DELETE CASCADE, name TEXT NOT NULL, value TEXT NOT NULL)");
        // One row per log source and reason, which recordDrops relies on when it updates before it
        // inserts.
        db.execSQL("CREATE TABLE event_drops (log_source TEXT NOT NULL, reason INTEGER NOT NULL,"
                + " count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))");
        db.execSQL("CREATE TABLE metrics_state (last_metrics_ms INTEGER NOT NULL)");
        // Seeds the single metrics_state row with the creation time.
        db.execSQL("INSERT INTO metrics_state VALUES (?)", new Object[] {clock.getTime()});
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        // The first call creates the file, running onConfigure and then onCreate.
        return getWritableDatabase();
    }

    /** Runs the function on the database in one transaction and returns its value. */
    public Object inTransaction(final Function function) {
        final SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // If apply throws, setTransactionSuccessful is skipped and endTransaction rolls
            // everything back before the exception propagates.
            final Object result = function.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /** Adds count to the drops of logSource for reason. */
    public void recordDrops(final long count, final DropReason reason, final String logSource) {
        inTransaction(o -> {
            final SQLiteDatabase db = (SQLiteDatabase) o;
            // One argument order serves both statements: the count, then the source, then the
            // reason code.
            final Object[] args = {count, logSource, reason.code};
            db.execSQL("UPDATE event_drops SET count = count + ? WHERE log_source = ? AND reason = ?", args);
            // changes() counts the rows that the UPDATE just touched. Example: the first 3
            // CACHE_FULL drops for a source update nothing and insert 3; a later 2 updates that
            // row to 5.
            if (db.compileStatement("SELECT changes()").simpleQueryForLong() == 0) {
                db.execSQL("INSERT INTO event_drops (count, log_source, reason) VALUES (?, ?, ?)", args);
            }
            return null;
        });
    }

    /** The id of the transport_contexts row with this context's backend, priority and extras, or null. */
    public static Long findContextId(final SQLiteDatabase db, final TransportContext context) {
        final StringBuilder selection = new StringBuilder("backend_name = ? and priority = ?");
        final ArrayList<String> args = new ArrayList<>();
        args.add(context.backendName);
        // Priority is matched as its stored number, passed as text like the other arguments.
        args.add(String.valueOf(PriorityMapping.toValue(context.priority)));
        if (context.extras == null) {
            // SQL's = never matches NULL, so a null extras needs IS NULL.
            selection.append(" and extras is null");
        } else {
            selection.append(" and extras = ?");
            // Extras are matched by their Base64 text, so rows must have been written with the
            // same Base64 flags.
            args.add(Base64.encodeToString(context.extras, Base64.DEFAULT));
        }
        final Cursor cursor = db.query("transport_contexts", new String[] {"_id"}, selection.toString(), args.toArray(new String[0]), null, null, null);
        try {
            // Only the first matching row is read, and no match gives null.
            return cursor.moveToNext() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The ids as "(1,2,3)"; each must be a number. */
    public static String toIdList(final Iterable ids) {
        // Example: ids 1, 2 and 3 give "(1,2,3)", and no ids give "()".
        final StringBuilder builder = new StringBuilder("(");
        for (final Iterator iterator = ids.iterator(); iterator.hasNext();) {
            // longValue truncates, so 2.7 becomes 2; an element that is not a Number throws
            // ClassCastException.
            builder.append(((Number) iterator.next()).longValue());
            if (iterator.hasNext()) {
                builder.append(',');
            }
        }
        return builder.append(')').toString();
    }
}
