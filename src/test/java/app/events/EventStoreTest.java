/*
 * Robolectric tests for EventStore against its real SQLite database. Events are stored through
 * EventSink by a type-0 DispatchTask and read back by a type-4 DispatchTask over a cursor. They
 * are deleted and their drops counted through SecurityCheckTask on an Uploader, and a type-1
 * DispatchTask turns drop rows into ClientMetrics. The clock and package name are lambdas over
 * this test's fields, so changing now changes the time the store reads. Assertions query the
 * tables directly with SQL counts.
 */
package app.events;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import app.metrics.ClientMetrics;
import app.metrics.DropReason;
import app.metrics.EventDrops;
import app.metrics.LogSourceMetrics;
import app.store.EncodedPayload;
import app.store.Encoding;
import app.store.EventRecordBuilder;
import app.store.EventSink;
import app.store.EventStore;
import app.store.PersistedEvent;
import app.store.StoreConfig;
import app.store.TransportContext;
import app.store.Uploader;
import app.util.Holder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {
    /**
     * ORDER BY _id keeps insertion order, so index 0 of a read-back list is the first stored
     * event.
     */
    private static final String EVENT_COLUMNS = "SELECT _id, transport_name, timestamp_ms, uptime_ms, payload_encoding, payload, code, inline,"
            + " product_id, pseudonymous_id, experiment_ids_clear_blob, experiment_ids_encrypted_blob FROM events ORDER BY _id";
    /**
     * One context shared by every event in a test, so transport_contexts holds a single row.
     */
    private final TransportContext context = new TransportContext("backend", new byte[] {1, 2}, TransportContext.Priority.HIGHEST);
    /**
     * Each scheduling call, recorded as backend,attempt,force.
     */
    private final List<String> scheduled = new ArrayList<>();
    /**
     * Read by the store's clock lambda; a test changes it to move time forward.
     */
    private long now = 1000L;

    private EventStore store(final long maxBytes) {
        // Four payload bytes per row, so a small payload already exercises splitting; maxBytes
        // varies by test.
        return new EventStore(RuntimeEnvironment.getApplication(), null, new StoreConfig(maxBytes, 4), () -> now, () -> "app.pkg");
    }

    private void storeEvent(final EventStore store, final byte[] payload, final Map<String, String> metadata) {
        final EventRecordBuilder builder = new EventRecordBuilder();
        builder.transportName = "log";
        builder.payload = new EncodedPayload(new Encoding("json"), payload);
        builder.eventMillis = 5L;
        builder.uptimeMillis = 6L;
        builder.metadata = metadata;
        builder.productId = 7;
        final EventSink sink = new EventSink(store, (ctx, attempt, force) -> scheduled.add(ctx.backendName + "," + attempt + "," + force));
        // Type 0 on the sink stores the record, and the scheduler lambda then records the upload.
        new DispatchTask(sink, context, builder.build(), 0).execute();
    }

    private static long count(final EventStore store, final String sql) {
        // simpleQueryForLong returns the first column of the first row, so sql must yield a single
        // number.
        return store.getDatabase().compileStatement(sql).simpleQueryForLong();
    }

    private List<PersistedEvent> readBack(final EventStore store) {
        final ArrayList<PersistedEvent> events = new ArrayList<>();
        final Cursor cursor = store.getDatabase().rawQuery(EVENT_COLUMNS, null);
        // Type 4 appends one PersistedEvent per cursor row to events.
        new DispatchTask(store, events, context, 4).apply(cursor);
        cursor.close();
        return events;
    }

    @Test
    public void storesEventsAndReadsThemBack() {
        final EventStore store = store(1L << 30);
        final byte[] large = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        storeEvent(store, large, new HashMap<>());
        storeEvent(store, new byte[] {9, 8, 7, 6}, Collections.singletonMap("k", "v"));

        // Both events share one context, so there is one context row.
        assertEquals(1, count(store, "SELECT count(*) FROM transport_contexts"));
        // The ten-byte payload against the four-byte limit gives three payload rows (ceil(10/4) =
        // 3), while the four-byte payload stays inline.
        assertEquals(3, count(store, "SELECT count(*) FROM event_payloads"));
        assertEquals(1, count(store, "SELECT count(*) FROM events WHERE inline = 1"));
        assertEquals(1, count(store, "SELECT count(*) FROM event_metadata WHERE name = 'k' AND value = 'v'"));
        // Each stored event schedules one upload with attempt 1 and force false.
        assertEquals(Arrays.asList("backend,1,false", "backend,1,false"), scheduled);

        final List<PersistedEvent> events = readBack(store);
        assertEquals(2, events.size());
        assertArrayEquals(large, events.get(0).event.payload.bytes);
        assertArrayEquals(new byte[] {9, 8, 7, 6}, events.get(1).event.payload.bytes);
        assertEquals("json", events.get(1).event.payload.encoding.name);
        assertEquals(Integer.valueOf(7), events.get(1).event.productId);
        assertEquals(Long.valueOf(5L), events.get(1).event.eventMillis);
        // Fields the builder left unset read back as null.
        assertNull(events.get(1).event.code);
        assertNull(events.get(1).event.pseudonymousId);
    }

    @Test
    public void fullStoreDropsTheEventAndCountsIt() {
        // A one-byte limit is below any database size, so every event is dropped.
        final EventStore store = store(1L);
        storeEvent(store, new byte[] {1}, new HashMap<>());
        storeEvent(store, new byte[] {1}, new HashMap<>());

        assertEquals(0, count(store, "SELECT count(*) FROM events"));
        // Both drops land in one event_drops row for the log source, with reason 2 and count 2.
        assertEquals(2, count(store, "SELECT count FROM event_drops WHERE log_source = 'log' AND reason = 2"));
        // Dropped events still schedule an upload.
        assertEquals(2, scheduled.size());
    }

    @Test
    public void deletesEventsById() {
        final EventStore store = store(1L << 30);
        storeEvent(store, new byte[10], new HashMap<>());
        storeEvent(store, new byte[1], new HashMap<>());
        final Uploader uploader = new Uploader(store);

        // Type 8 with an empty id list deletes nothing.
        new SecurityCheckTask(uploader, 8, Collections.emptyList()).execute();
        assertEquals(2, count(store, "SELECT count(*) FROM events"));

        // Deleting the ten-byte event removes its three payload rows as well, leaving only the
        // inline one-byte event.
        new SecurityCheckTask(uploader, 8, Collections.singletonList(readBack(store).get(0).id)).execute();
        final List<PersistedEvent> left = readBack(store);
        assertEquals(1, left.size());
        assertEquals(1, left.get(0).event.payload.bytes.length);
        assertEquals(0, count(store, "SELECT count(*) FROM event_payloads"));
    }

    @Test
    public void buildsClientMetricsFromDropCounts() {
        final EventStore store = store(1L << 30);
        final HashMap<String, Integer> invalid = new HashMap<>();
        invalid.put("a", 3);
        final Uploader uploader = new Uploader(store);
        // Type 9 records the map's counts as invalid-payload drops, so two runs take a's count
        // from 3 to 6.
        new SecurityCheckTask(uploader, 9, invalid).execute();
        new SecurityCheckTask(uploader, 9, invalid).execute();
        store.recordDrops(1L, DropReason.MESSAGE_TOO_OLD, "b");
        // A raw row with reason 9 comes out as REASON_UNKNOWN with its count of 4.
        store.getDatabase().execSQL("INSERT INTO event_drops VALUES ('b', 9, 4)");
        // The window end follows now at metrics time, while the start of 1000 matches now when the
        // store was created.
        now = 5000L;

        final Holder builder = new Holder();
        // The type-1 task is given a holder whose second slot is a list.
        builder.second = new ArrayList<>();
        // Ordering by reason puts each source's drops in reason order, which the joined strings
        // below rely on.
        final Cursor cursor = store.getDatabase().rawQuery("SELECT log_source, reason, count FROM event_drops ORDER BY reason", null);
        final ClientMetrics metrics = (ClientMetrics) new DispatchTask(store, new HashMap<>(), builder, 1).apply(cursor);
        cursor.close();

        final Map<String, String> drops = new HashMap<>();
        // Flattens each log source's drops into reason=count text for comparison.
        for (final Object item : metrics.logSourceMetrics) {
            final LogSourceMetrics group = (LogSourceMetrics) item;
            final StringBuilder text = new StringBuilder();
            for (final Object drop : group.drops) {
                text.append(((EventDrops) drop).reason).append('=').append(((EventDrops) drop).count).append(' ');
            }
            drops.put(group.logSource, text.toString().trim());
        }
        assertEquals("INVALID_PAYLOD=6", drops.get("a"));
        assertEquals("MESSAGE_TOO_OLD=1 REASON_UNKNOWN=4", drops.get("b"));
        assertEquals(1000L, metrics.window.startMillis);
        assertEquals(5000L, metrics.window.endMillis);
        // Current size is the page count times the page size.
        assertEquals(count(store, "PRAGMA page_count") * count(store, "PRAGMA page_size"), metrics.globalMetrics.storage.currentBytes);
        // The max is the default config's 10 MiB, not the 1 GiB (1,073,741,824 bytes) this store
        // was built with.
        assertEquals(StoreConfig.DEFAULT.maxStorageBytes, metrics.globalMetrics.storage.maxBytes);
        assertEquals("app.pkg", metrics.appName);
    }
}
