package app.events;

import android.content.Context;
import android.database.Cursor;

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
        final n1.j_2 store = new n1.j_2(context, null, new n1.a_2(1L << 20, 8), System::currentTimeMillis, context::getPackageName);
        final l1.a_2 sink = new l1.a_2(store, (transport, attempt, force) ->
                System.out.println("scheduler: upload attempt for " + transport.a + " (" + attempt + ", " + force + ")"));
        final g1.j_2 transport = new g1.j_2("example-backend", null, g1.j_2.Priority.DEFAULT);

        final String[] payloads = {"a payload longer than eight bytes", "short"};
        for (final String payload : payloads) {
            final g1.h_2 builder = new g1.h_2();
            builder.a = "example-log";
            builder.c = new g1.l(new d1.b_2("text"), payload.getBytes());
            builder.d = System.currentTimeMillis();
            builder.e = 0L;
            if (payload.equals("short")) {
                builder.f = Collections.singletonMap("origin", "example");
            }
            new DispatchTask(sink, transport, builder.b(), 0).execute();
        }

        final ArrayList<n1.b_2> events = new ArrayList<>();
        Cursor cursor = store.a().rawQuery("SELECT _id, transport_name, timestamp_ms, uptime_ms, payload_encoding, payload, code, inline,"
                + " product_id, pseudonymous_id, experiment_ids_clear_blob, experiment_ids_encrypted_blob FROM events", null);
        new DispatchTask(store, events, transport, 4).apply(cursor);
        cursor.close();
        for (final n1.b_2 event : events) {
            System.out.println("read back: event " + event.a + " payload \"" + new String(event.c.c.b) + "\"");
        }

        new SecurityCheckTask(new m1.j_2(store), 8, Collections.singletonList(events.get(0).a)).execute();
        cursor = store.a().rawQuery("SELECT _id FROM events", null);
        while (cursor.moveToNext()) {
            System.out.println("after deleting event " + events.get(0).a + ": event " + cursor.getLong(0) + " is left");
        }
        cursor.close();

        final HashMap<String, Integer> invalid = new HashMap<>();
        invalid.put("example-log", 2);
        new SecurityCheckTask(new m1.j_2(store), 9, invalid).execute();
        final A3.f_2 builder = new A3.f_2();
        builder.l = new ArrayList<>();
        cursor = store.a().rawQuery("SELECT log_source, reason, count FROM event_drops", null);
        final j1.a_2 metrics = (j1.a_2) new DispatchTask(store, new HashMap<>(), builder, 1).apply(cursor);
        cursor.close();
        final j1.e_2 drops = (j1.e_2) metrics.b.get(0);
        final j1.d_2 drop = (j1.d_2) drops.b.get(0);
        System.out.println("metrics: app " + metrics.d + ", store " + metrics.c.a.a + " of " + metrics.c.a.b + " bytes, "
                + drops.a + " dropped " + drop.a + " (" + drop.b + ")");
        store.close();

        final DeveloperModeReporter developerMode = new DeveloperModeReporter();
        System.out.println("developer mode check: " + new SecurityCheckTask(developerMode, 3, context).run() + " reports " + developerMode.reports);
        final VpnReporter vpn = new VpnReporter();
        System.out.println("VPN check: " + new SecurityCheckTask(vpn, 9, context).run() + " reports " + vpn.reports);
    }
}
