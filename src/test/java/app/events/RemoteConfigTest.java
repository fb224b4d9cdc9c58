package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import backend.ConfigBackend;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    private final n3.o_2 metadata = new n3.o_2(preferences);
    private final ConfigBackend backend = newBackend();
    private final List<String> messages = new ArrayList<>();
    private final List<Exception> errors = new ArrayList<>();
    private final AtomicInteger reconnects = new AtomicInteger();

    private static ConfigBackend newBackend() {
        try {
            return new ConfigBackend();
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    @After
    public void stopBackend() {
        backend.close();
    }

    private static n3.e_2 container(final String rollouts, final long fetchTime) throws Exception {
        return new n3.e_2(new JSONObject("{\"p\":\"x\"}"), new JSONArray(rollouts), new Date(fetchTime));
    }

    private n3.m_2 realtime() {
        final n3.m_2 client = new n3.m_2(backend.url(), metadata, reconnects::incrementAndGet);
        client.e.add(new n3.m_2.Listener() {
            @Override
            public void a(final String message) {
                messages.add(message);
            }

            @Override
            public void b(final Exception error) {
                errors.add(error);
            }
        });
        return client;
    }

    private static R1.s_2 connect(final n3.m_2 client) {
        return (R1.s_2) new DispatchTask(client, n5.b_2.t(new S2.a_2("token")), n5.b_2.t("installation"), 6).g(null);
    }

    @Test
    public void publishesRolloutsStateOnTheHoldersExecutor() throws Exception {
        final List<Runnable> queued = new ArrayList<>();
        final A3.f_2 holder = new A3.f_2();
        holder.l = new e4.a_2();
        holder.m = (java.util.concurrent.Executor) queued::add;
        final List<q3.d_2> states = new ArrayList<>();
        final v2.b_2 subscriber = states::add;

        new DispatchTask(holder, n5.b_2.t(container("[{\"rolloutId\":\"r\",\"variantId\":\"v\",\"parameterKey\":\"p\"}]", 1)), subscriber, 0).f(null);
        new DispatchTask(holder, n5.b_2.t(container("[{\"rolloutId\":\"r\"}]", 1)), subscriber, 0).f(null);
        new DispatchTask(holder, n5.b_2.t(null), subscriber, 0).f(null);
        assertEquals(1, queued.size());
        assertTrue(states.isEmpty());
        queued.get(0).run();
        final q3.d_2.Assignment assignment = states.get(0).a.get(0);
        assertEquals(Arrays.asList("r", "v", "p", "x"), Arrays.asList(assignment.a, assignment.b, assignment.c, assignment.d));
    }

    @Test
    public void activatesOnlyANewerFetch() throws Exception {
        final File file = File.createTempFile("activated", ".json");
        final n3.c_2 cache = new n3.c_2(file);
        final m3.f_2 config = new m3.f_2(Runnable::run, cache);
        final n3.e_2 fetched = container("[]", 2);

        assertEquals(Boolean.FALSE, ((R1.s_2) new DispatchTask(config, n5.b_2.t(fetched), n5.b_2.t(container("[]", 2)), 2).g(null)).g());
        assertEquals(Boolean.FALSE, ((R1.s_2) new DispatchTask(config, n5.b_2.s(new Exception()), n5.b_2.t(null), 2).g(null)).g());
        assertNull(cache.c);

        assertEquals(Boolean.TRUE, ((R1.s_2) new DispatchTask(config, n5.b_2.t(fetched), n5.b_2.t(container("[]", 1)), 2).g(null)).g());
        assertSame(fetched, cache.c.g());
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath())).contains("\"p\":\"x\""));

        final n3.e_2 other = container("[]", 3);
        assertSame(other, new SecurityCheckTask(cache, 0, other).k(null).g());
        assertSame(other, cache.c.g());
        file.delete();
    }

    @Test
    public void opensTheRealtimeConnectionOnlyWithTokenAndId() {
        final HttpURLConnection connection = (HttpURLConnection) connect(realtime()).g();
        assertEquals(backend.url() + "/realtime", connection.getURL().toString());
        assertEquals("installation", connection.getRequestProperty("X-Installation-Id"));
        assertEquals("token", connection.getRequestProperty("X-Installation-Auth-Token"));

        final Exception cause = new Exception("no token");
        final R1.s_2 failed = (R1.s_2) new DispatchTask(realtime(), n5.b_2.s(cause), n5.b_2.t("installation"), 6).g(null);
        assertTrue(failed.f() instanceof m3.g_2);
        assertSame(cause, failed.f().getCause());
        final R1.s_2 noId = (R1.s_2) new DispatchTask(realtime(), n5.b_2.t(new S2.a_2("token")), n5.b_2.s(cause), 6).g(null);
        assertSame(cause, noId.f().getCause());
    }

    @Test
    public void passesResultsOnToTheCompletionSource() {
        final R1.j_2 source = new R1.j_2();
        assertNull(((R1.s_2) new DispatchTask(source, new AtomicBoolean(), null, 0).g(n5.b_2.t("v"))).g());
        assertEquals("v", source.a.g());

        final R1.j_2 failing = new R1.j_2();
        final Exception error = new Exception();
        new DispatchTask(failing, new AtomicBoolean(), null, 0).g(n5.b_2.s(error));
        assertSame(error, failing.a.f());

        final R1.s_2 end = new R1.s_2();
        final l3.c_2 chain = new l3.c_2(new l3.c_2(end));
        final AtomicBoolean flag = new AtomicBoolean();
        new DispatchTask(new R1.j_2(), flag, chain, 0).g(new R1.s_2());
        assertTrue(flag.get());
        assertFalse(end.i());
        new DispatchTask(new R1.j_2(), flag, chain, 0).g(new R1.s_2());
        assertTrue(end.i());
    }

    @Test
    public void makesComponents() {
        final s2.q_2 container = type -> context;
        final l3.a_2 version = (l3.a_2) new SecurityCheckTask("lib", 7, (l3.d_2) Context::getPackageName).f(container);
        assertEquals(Arrays.asList("lib", context.getPackageName()), Arrays.asList(version.a, version.b));

        assertEquals("made", new SecurityCheckTask("section", 0, new s2.a_2(c -> "made")).f(container));
        try {
            new SecurityCheckTask("failing", 0, new s2.a_2(c -> {
                throw new IllegalStateException();
            })).f(container);
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(ShadowTrace.getCurrentSections().isEmpty());
        }
    }

    @Test
    public void fetchesWithNoIntervalAndRecordsTheStatus() throws Exception {
        final n3.h_2 handler = new n3.h_2(backend.url() + "/fetch", metadata);
        final R1.s_2 cached = n5.b_2.t(container("[]", 1));
        preferences.edit().putLong("last_fetch_time_in_millis", System.currentTimeMillis()).commit();
        backend.respond("/fetch", 200, "{\"entries\":{\"p\":\"y\"}}");

        assertSame(cached.g(), handler.b(cached, 3600L, new HashMap<>()).g());
        final R1.s_2 fetched = (R1.s_2) new SecurityCheckTask(handler, 12, new HashMap<>()).g(cached);
        assertEquals("y", ((n3.e_2) fetched.g()).a.getString("p"));

        new SecurityCheckTask(handler, 11, new Date(1234L)).g(fetched);
        assertEquals(-1, preferences.getInt("last_fetch_status", 0));
        assertEquals(1234L, preferences.getLong("last_fetch_time_in_millis", 0));

        backend.respond("/fetch", 429, "");
        final R1.s_2 throttled = (R1.s_2) new SecurityCheckTask(handler, 12, new HashMap<>()).g(cached);
        assertTrue(throttled.f() instanceof m3.i_2);
        new SecurityCheckTask(handler, 11, new Date()).g(throttled);
        assertEquals(2, preferences.getInt("last_fetch_status", 0));
        new SecurityCheckTask(handler, 11, new Date()).g(n5.b_2.s(new Exception()));
        assertEquals(1, preferences.getInt("last_fetch_status", 0));
    }

    @Test
    public void handlesTheRealtimeResponse() {
        final n3.m_2 client = realtime();
        metadata.e(3, new Date(99L));
        client.c = 2;
        backend.respond("/realtime", 200, "first\nsecond\n");
        new SecurityCheckTask(client, 0, connect(client)).g(null);
        assertEquals(Arrays.asList("first", "second"), messages);
        assertEquals(0, preferences.getInt("realtime_failed_streams", -1));
        assertEquals(8, client.c);
        assertFalse(client.b);
        assertEquals(1, reconnects.get());

        backend.respond("/realtime", 503, "");
        new SecurityCheckTask(client, 0, connect(client)).g(null);
        assertEquals(1, preferences.getInt("realtime_failed_streams", -1));
        assertEquals(7, client.c);
        assertEquals(2, reconnects.get());
        assertTrue(errors.isEmpty());

        backend.respond("/realtime", 403, "denied");
        new SecurityCheckTask(client, 0, connect(client)).g(null);
        backend.respond("/realtime", 500, "");
        new SecurityCheckTask(client, 0, connect(client)).g(null);
        assertEquals("denied", errors.get(0).getMessage());
        assertEquals(403, ((m3.j_2) errors.get(0)).a);
        assertTrue(errors.get(1).getMessage().endsWith("HTTP status code: 500"));
        assertEquals(2, reconnects.get());
    }
}
