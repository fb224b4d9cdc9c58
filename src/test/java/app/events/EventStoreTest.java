package app.events;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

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
    private static final String EVENT_COLUMNS = "SELECT _id, transport_name, timestamp_ms, uptime_ms, payload_encoding, payload, code, inline,"
            + " product_id, pseudonymous_id, experiment_ids_clear_blob, experiment_ids_encrypted_blob FROM events ORDER BY _id";
    private final g1.j_2 context = new g1.j_2("backend", new byte[] {1, 2}, g1.j_2.Priority.HIGHEST);
    private final List<String> scheduled = new ArrayList<>();
    private long now = 1000L;

    private n1.j_2 store(final long maxBytes) {
        return new n1.j_2(RuntimeEnvironment.getApplication(), null, new n1.a_2(maxBytes, 4), () -> now, () -> "app.pkg");
    }

    private void storeEvent(final n1.j_2 store, final byte[] payload, final Map<String, String> metadata) {
        final g1.h_2 builder = new g1.h_2();
        builder.a = "log";
        builder.c = new g1.l(new d1.b_2("json"), payload);
        builder.d = 5L;
        builder.e = 6L;
        builder.f = metadata;
        builder.g = 7;
        final l1.a_2 sink = new l1.a_2(store, (ctx, attempt, force) -> scheduled.add(ctx.a + "," + attempt + "," + force));
        new DispatchTask(sink, context, builder.b(), 0).execute();
    }

    private static long count(final n1.j_2 store, final String sql) {
        return store.a().compileStatement(sql).simpleQueryForLong();
    }

    private List<n1.b_2> readBack(final n1.j_2 store) {
        final ArrayList<n1.b_2> events = new ArrayList<>();
        final Cursor cursor = store.a().rawQuery(EVENT_COLUMNS, null);
        new DispatchTask(store, events, context, 4).apply(cursor);
        cursor.close();
        return events;
    }

    @Test
    public void storesEventsAndReadsThemBack() {
        final n1.j_2 store = store(1L << 30);
        final byte[] large = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        storeEvent(store, large, new HashMap<>());
        storeEvent(store, new byte[] {9, 8, 7, 6}, Collections.singletonMap("k", "v"));

        assertEquals(1, count(store, "SELECT count(*) FROM transport_contexts"));
        assertEquals(3, count(store, "SELECT count(*) FROM event_payloads"));
        assertEquals(1, count(store, "SELECT count(*) FROM events WHERE inline = 1"));
        assertEquals(1, count(store, "SELECT count(*) FROM event_metadata WHERE name = 'k' AND value = 'v'"));
        assertEquals(Arrays.asList("backend,1,false", "backend,1,false"), scheduled);

        final List<n1.b_2> events = readBack(store);
        assertEquals(2, events.size());
        assertArrayEquals(large, events.get(0).c.c.b);
        assertArrayEquals(new byte[] {9, 8, 7, 6}, events.get(1).c.c.b);
        assertEquals("json", events.get(1).c.c.a.a);
        assertEquals(Integer.valueOf(7), events.get(1).c.g);
        assertEquals(Long.valueOf(5L), events.get(1).c.d);
        assertNull(events.get(1).c.b);
        assertNull(events.get(1).c.h);
    }

    @Test
    public void fullStoreDropsTheEventAndCountsIt() {
        final n1.j_2 store = store(1L);
        storeEvent(store, new byte[] {1}, new HashMap<>());
        storeEvent(store, new byte[] {1}, new HashMap<>());

        assertEquals(0, count(store, "SELECT count(*) FROM events"));
        assertEquals(2, count(store, "SELECT count FROM event_drops WHERE log_source = 'log' AND reason = 2"));
        assertEquals(2, scheduled.size());
    }

    @Test
    public void deletesEventsById() {
        final n1.j_2 store = store(1L << 30);
        storeEvent(store, new byte[10], new HashMap<>());
        storeEvent(store, new byte[1], new HashMap<>());
        final m1.j_2 uploader = new m1.j_2(store);

        new SecurityCheckTask(uploader, 8, Collections.emptyList()).execute();
        assertEquals(2, count(store, "SELECT count(*) FROM events"));

        new SecurityCheckTask(uploader, 8, Collections.singletonList(readBack(store).get(0).a)).execute();
        final List<n1.b_2> left = readBack(store);
        assertEquals(1, left.size());
        assertEquals(1, left.get(0).c.c.b.length);
        assertEquals(0, count(store, "SELECT count(*) FROM event_payloads"));
    }

    @Test
    public void buildsClientMetricsFromDropCounts() {
        final n1.j_2 store = store(1L << 30);
        final HashMap<String, Integer> invalid = new HashMap<>();
        invalid.put("a", 3);
        final m1.j_2 uploader = new m1.j_2(store);
        new SecurityCheckTask(uploader, 9, invalid).execute();
        new SecurityCheckTask(uploader, 9, invalid).execute();
        store.g(1L, j1.c_2.MESSAGE_TOO_OLD, "b");
        store.a().execSQL("INSERT INTO event_drops VALUES ('b', 9, 4)");
        now = 5000L;

        final A3.f_2 builder = new A3.f_2();
        builder.l = new ArrayList<>();
        final Cursor cursor = store.a().rawQuery("SELECT log_source, reason, count FROM event_drops ORDER BY reason", null);
        final j1.a_2 metrics = (j1.a_2) new DispatchTask(store, new HashMap<>(), builder, 1).apply(cursor);
        cursor.close();

        final Map<String, String> drops = new HashMap<>();
        for (final Object item : metrics.b) {
            final j1.e_2 group = (j1.e_2) item;
            final StringBuilder text = new StringBuilder();
            for (final Object drop : group.b) {
                text.append(((j1.d_2) drop).b).append('=').append(((j1.d_2) drop).a).append(' ');
            }
            drops.put(group.a, text.toString().trim());
        }
        assertEquals("INVALID_PAYLOD=6", drops.get("a"));
        assertEquals("MESSAGE_TOO_OLD=1 REASON_UNKNOWN=4", drops.get("b"));
        assertEquals(1000L, metrics.a.a);
        assertEquals(5000L, metrics.a.b);
        assertEquals(count(store, "PRAGMA page_count") * count(store, "PRAGMA page_size"), metrics.c.a.a);
        assertEquals(n1.a_2.f.a, metrics.c.a.b);
        assertEquals("app.pkg", metrics.d);
    }
}
