/*
 * Drives the event pipeline end to end under Robolectric and prints each stage instead of
 * asserting. Two events go through the sink into the store and are read back from the events
 * table. One is deleted through the uploader, a drop count is recorded and read back as client
 * metrics, and finally two device checks run. Every step up to the close shares one store, and
 * later steps read rows that earlier ones wrote, so the order matters.
 */
package app.events;

import android.content.Context;
import android.database.Cursor;

import app.metrics.ClientMetrics;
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
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The caller's part, with Robolectric as the host: `mvn -B test -Dtest=Example`. Asserts nothing. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        final Context context = RuntimeEnvironment.getApplication();
        // 1L << 20 is 1,048,576 bytes; the store's clock and package name come from the two method
        // references rather than from fixed values.
        final EventStore store = new EventStore(context, null, new StoreConfig(1L << 20, 8), System::currentTimeMillis, context::getPackageName);
        // The scheduler passed to the sink only prints the transport name and the two other
        // arguments it is called with.
        final EventSink sink = new EventSink(store, (transport, attempt, force) ->
                System.out.println("scheduler: upload attempt for " + transport.backendName + " (" + attempt + ", " + force + ")"));
        final TransportContext transport = new TransportContext("example-backend", null, TransportContext.Priority.DEFAULT);

        // Only the second payload, "short", gets metadata below, so the two stored rows differ in
        // length and in metadata.
        final String[] payloads = {"a payload longer than eight bytes", "short"};
        for (final String payload : payloads) {
            final EventRecordBuilder builder = new EventRecordBuilder();
            builder.transportName = "example-log";
            builder.payload = new EncodedPayload(new Encoding("text"), payload.getBytes());
            builder.eventMillis = System.currentTimeMillis();
            builder.uptimeMillis = 0L;
            if (payload.equals("short")) {
                builder.metadata = Collections.singletonMap("origin", "example");
            }
            // The query below runs right after this loop, so it sees only rows that execute has
            // already written.
            new DispatchTask(sink, transport, builder.build(), 0).execute();
        }

        final ArrayList<PersistedEvent> events = new ArrayList<>();
        // The columns are named explicitly so the cursor handed to the reader below has exactly
        // this set, in this order.
        Cursor cursor = store.getDatabase().rawQuery("SELECT _id, transport_name, timestamp_ms, uptime_ms, payload_encoding, payload, code, inline,"
                + " product_id, pseudonymous_id, experiment_ids_clear_blob, experiment_ids_encrypted_blob FROM events", null);
        // Fills events from the cursor for this transport; events.get(0) below throws if no row
        // was read.
        new DispatchTask(store, events, transport, 4).apply(cursor);
        cursor.close();
        for (final PersistedEvent event : events) {
            System.out.println("read back: event " + event.id + " payload \"" + new String(event.event.payload.bytes) + "\"");
        }

        // Deletes the first event read back, by its id; the query that follows lists the rows that
        // remain.
        new SecurityCheckTask(new Uploader(store), 8, Collections.singletonList(events.get(0).id)).execute();
        cursor = store.getDatabase().rawQuery("SELECT _id FROM events", null);
        while (cursor.moveToNext()) {
            System.out.println("after deleting event " + events.get(0).id + ": event " + cursor.getLong(0) + " is left");
        }
        cursor.close();

        // Log source "example-log" is mapped to 2 and handed to the uploader with 9; the
        // event_drops rows read next show what was recorded.
        final HashMap<String, Integer> invalid = new HashMap<>();
        invalid.put("example-log", 2);
        new SecurityCheckTask(new Uploader(store), 9, invalid).execute();
        final Holder builder = new Holder();
        builder.second = new ArrayList<>();
        cursor = store.getDatabase().rawQuery("SELECT log_source, reason, count FROM event_drops", null);
        // The Holder gets an empty list in its second slot before the drop rows are turned into a
        // ClientMetrics; the get(0) calls below throw if no log source or no drop was produced.
        final ClientMetrics metrics = (ClientMetrics) new DispatchTask(store, new HashMap<>(), builder, 1).apply(cursor);
        cursor.close();
        final LogSourceMetrics drops = (LogSourceMetrics) metrics.logSourceMetrics.get(0);
        final EventDrops drop = (EventDrops) drops.drops.get(0);
        System.out.println("metrics: app " + metrics.appName + ", store " + metrics.globalMetrics.storage.currentBytes + " of " + metrics.globalMetrics.storage.maxBytes + " bytes, "
                + drops.logSource + " dropped " + drop.count + " (" + drop.reason + ")");
        // The store is closed before the device checks, which don't use it.
        store.close();

        final DeveloperModeReporter developerMode = new DeveloperModeReporter();
        // The line shows both the check's own result from run() and what it reported.
        System.out.println("developer mode check: " + new SecurityCheckTask(developerMode, 3, context).run() + " reports " + developerMode.reports);
        final VpnReporter vpn = new VpnReporter();
        System.out.println("VPN check: " + new SecurityCheckTask(vpn, 9, context).run() + " reports " + vpn.reports);
    }
}
