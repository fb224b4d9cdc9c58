/*
 * Tests the remote-config pieces against a loopback HTTP backend that is started fresh for each
 * test. The cases cover rollout publishing through a holder's executor and activation of fetched
 * configs into a file cache. They also cover opening and reading the realtime stream, passing task
 * results on to a completion source, building components, and fetching with status bookkeeping in
 * shared preferences. The operations are reached through DispatchTask and SecurityCheckTask, built
 * with different arguments and a trailing int. Most input tasks are already complete, so each
 * result can be asserted right after the call.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import app.components.Component;
import app.components.ComponentContainer;
import app.components.LibraryVersion;
import app.components.VersionExtractor;
import app.config.ConfigCache;
import app.config.ConfigContainer;
import app.config.ConfigFetchHandler;
import app.config.ConfigMetadata;
import app.config.FetchThrottledException;
import app.config.InstallationToken;
import app.config.RealtimeClient;
import app.config.RemoteConfig;
import app.config.RemoteConfigException;
import app.config.RemoteConfigServerException;
import app.config.RolloutsState;
import app.config.RolloutsStateFactory;
import app.config.RolloutsSubscriber;
import app.tasks.SettableTask;
import app.tasks.TaskCompletionSource;
import app.tasks.Tasks;
import app.util.ChainLink;
import app.util.Holder;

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
    private final ConfigMetadata metadata = new ConfigMetadata(preferences);
    /**
     * Field initializers run once per test instance, so each test gets its own backend, which
     * stopBackend closes again.
     */
    private final ConfigBackend backend = newBackend();
    /**
     * The listener that realtime() attaches fills these two lists, and reconnects counts calls of
     * the client's reconnect callback.
     */
    private final List<String> messages = new ArrayList<>();
    private final List<Exception> errors = new ArrayList<>();
    private final AtomicInteger reconnects = new AtomicInteger();

    /**
     * Wraps the checked exception from starting the server so the constructor can be called from a
     * field initializer.
     */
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

    /**
     * Every container has the single config p = "x"; only the rollouts JSON and the fetch time in
     * milliseconds vary, and the tests compare fetch times of 1, 2 and 3.
     */
    private static ConfigContainer container(final String rollouts, final long fetchTime) throws Exception {
        return new ConfigContainer(new JSONObject("{\"p\":\"x\"}"), new JSONArray(rollouts), new Date(fetchTime));
    }

    /**
     * Each client counts reconnect callbacks into reconnects, and its one listener adds stream
     * lines to messages and failures to errors.
     */
    private RealtimeClient realtime() {
        final RealtimeClient client = new RealtimeClient(backend.url(), metadata, reconnects::incrementAndGet);
        client.listeners.add(new RealtimeClient.Listener() {
            @Override
            public void onMessage(final String message) {
                messages.add(message);
            }

            @Override
            public void onError(final Exception error) {
                errors.add(error);
            }
        });
        return client;
    }

    /**
     * Opens the realtime connection with token "token" and installation id "installation"; the
     * tests below show that the returned task holds the HttpURLConnection to the backend's
     * /realtime path.
     */
    private static SettableTask connect(final RealtimeClient client) {
        return (SettableTask) new DispatchTask(client, Tasks.forResult(new InstallationToken("token")), Tasks.forResult("installation"), 6).g(null);
    }

    @Test
    public void publishesRolloutsStateOnTheHoldersExecutor() throws Exception {
        // Runnables handed to the holder's executor are only queued, so the test controls when the
        // subscriber sees a state.
        final List<Runnable> queued = new ArrayList<>();
        final Holder holder = new Holder();
        holder.second = new RolloutsStateFactory();
        holder.third = (java.util.concurrent.Executor) queued::add;
        final List<RolloutsState> states = new ArrayList<>();
        final RolloutsSubscriber subscriber = states::add;

        // A complete rollout with id r, variant v and parameter p, whose value comes out as "x"
        // from the container's configs.
        new DispatchTask(holder, Tasks.forResult(container("[{\"rolloutId\":\"r\",\"variantId\":\"v\",\"parameterKey\":\"p\"}]", 1)), subscriber, 0).f(null);
        // Here the rollout lacks variantId and parameterKey, and the next call has a null
        // container; together with the first call, only one Runnable gets queued.
        new DispatchTask(holder, Tasks.forResult(container("[{\"rolloutId\":\"r\"}]", 1)), subscriber, 0).f(null);
        new DispatchTask(holder, Tasks.forResult(null), subscriber, 0).f(null);
        assertEquals(1, queued.size());
        // Nothing reaches the subscriber until the queued Runnable runs on the test thread.
        assertTrue(states.isEmpty());
        queued.get(0).run();
        final RolloutsState.Assignment assignment = states.get(0).assignments.get(0);
        assertEquals(Arrays.asList("r", "v", "p", "x"), Arrays.asList(assignment.rolloutId, assignment.variantId, assignment.parameterKey, assignment.parameterValue));
    }

    @Test
    public void activatesOnlyANewerFetch() throws Exception {
        final File file = File.createTempFile("activated", ".json");
        final ConfigCache cache = new ConfigCache(file);
        // Runnable::run executes each task inline on the test thread, so the task and the file are
        // settled by the time getResult is read.
        final RemoteConfig config = new RemoteConfig(Runnable::run, cache);
        final ConfigContainer fetched = container("[]", 2);

        // The fetched and active containers both have fetch time 2, so nothing newer is activated
        // and the result is FALSE; a failed fetch also gives FALSE, and neither call touches the
        // cache.
        assertEquals(Boolean.FALSE, ((SettableTask) new DispatchTask(config, Tasks.forResult(fetched), Tasks.forResult(container("[]", 2)), 2).g(null)).getResult());
        assertEquals(Boolean.FALSE, ((SettableTask) new DispatchTask(config, Tasks.forException(new Exception()), Tasks.forResult(null), 2).g(null)).getResult());
        assertNull(cache.cachedTask);

        // The active fetch time 1 is older than 2, so activation returns TRUE, caches the fetched
        // container itself and writes its configs to the file.
        assertEquals(Boolean.TRUE, ((SettableTask) new DispatchTask(config, Tasks.forResult(fetched), Tasks.forResult(container("[]", 1)), 2).g(null)).getResult());
        assertSame(fetched, cache.cachedTask.getResult());
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath())).contains("\"p\":\"x\""));

        final ConfigContainer other = container("[]", 3);
        // Putting a container straight into the cache returns that same container and replaces the
        // cached task.
        assertSame(other, new SecurityCheckTask(cache, 0, other).k(null).getResult());
        assertSame(other, cache.cachedTask.getResult());
        file.delete();
    }

    @Test
    public void opensTheRealtimeConnectionOnlyWithTokenAndId() {
        final HttpURLConnection connection = (HttpURLConnection) connect(realtime()).getResult();
        assertEquals(backend.url() + "/realtime", connection.getURL().toString());
        assertEquals("installation", connection.getRequestProperty("X-Installation-Id"));
        assertEquals("token", connection.getRequestProperty("X-Installation-Auth-Token"));

        // A failed token or a failed installation id makes the connect task fail; a token failure
        // is wrapped in RemoteConfigException, and in both cases the original exception is the
        // cause.
        final Exception cause = new Exception("no token");
        final SettableTask failed = (SettableTask) new DispatchTask(realtime(), Tasks.forException(cause), Tasks.forResult("installation"), 6).g(null);
        assertTrue(failed.getException() instanceof RemoteConfigException);
        assertSame(cause, failed.getException().getCause());
        final SettableTask noId = (SettableTask) new DispatchTask(realtime(), Tasks.forResult(new InstallationToken("token")), Tasks.forException(cause), 6).g(null);
        assertSame(cause, noId.getException().getCause());
    }

    @Test
    public void passesResultsOnToTheCompletionSource() {
        final TaskCompletionSource source = new TaskCompletionSource();
        // The returned task's result is null, while the source's task gets the input's value "v";
        // a failed input instead fails the source's task with the same exception.
        assertNull(((SettableTask) new DispatchTask(source, new AtomicBoolean(), null, 0).g(Tasks.forResult("v"))).getResult());
        assertEquals("v", source.task.getResult());

        final TaskCompletionSource failing = new TaskCompletionSource();
        final Exception error = new Exception();
        new DispatchTask(failing, new AtomicBoolean(), null, 0).g(Tasks.forException(error));
        assertSame(error, failing.task.getException());

        final SettableTask end = new SettableTask();
        // After the first call the flag is set and end is still incomplete; only after a second
        // call is end successful.
        final ChainLink chain = new ChainLink(new ChainLink(end));
        final AtomicBoolean flag = new AtomicBoolean();
        new DispatchTask(new TaskCompletionSource(), flag, chain, 0).g(new SettableTask());
        assertTrue(flag.get());
        assertFalse(end.isSuccessful());
        new DispatchTask(new TaskCompletionSource(), flag, chain, 0).g(new SettableTask());
        assertTrue(end.isSuccessful());
    }

    @Test
    public void makesComponents() {
        // Any requested type resolves to the application context.
        final ComponentContainer container = type -> context;
        // The version is the extractor applied to that context, so it equals the package name.
        final LibraryVersion version = (LibraryVersion) new SecurityCheckTask("lib", 7, (VersionExtractor) Context::getPackageName).f(container);
        assertEquals(Arrays.asList("lib", context.getPackageName()), Arrays.asList(version.name, version.version));

        // The component's factory result is passed back as is.
        assertEquals("made", new SecurityCheckTask("section", 0, new Component(c -> "made")).f(container));
        try {
            new SecurityCheckTask("failing", 0, new Component(c -> {
                throw new IllegalStateException();
            })).f(container);
            fail();
        } catch (IllegalStateException expected) {
            // No trace section is left open after the factory threw.
            assertTrue(ShadowTrace.getCurrentSections().isEmpty());
        }
    }

    @Test
    public void fetchesWithNoIntervalAndRecordsTheStatus() throws Exception {
        final ConfigFetchHandler handler = new ConfigFetchHandler(backend.url() + "/fetch", metadata);
        final SettableTask cached = Tasks.forResult(container("[]", 1));
        // The last fetch was just now, so with a 3600-second interval fetch returns the cached
        // container rather than the backend's.
        preferences.edit().putLong("last_fetch_time_in_millis", System.currentTimeMillis()).commit();
        backend.respond("/fetch", 200, "{\"entries\":{\"p\":\"y\"}}");

        assertSame(cached.getResult(), handler.fetch(cached, 3600L, new HashMap<>()).getResult());
        // This fetch ignores the interval and returns the backend's configs, p = "y".
        final SettableTask fetched = (SettableTask) new SecurityCheckTask(handler, 12, new HashMap<>()).g(cached);
        assertEquals("y", ((ConfigContainer) fetched.getResult()).configs.getString("p"));

        // Recording a successful fetch stores status -1 and the given time, 1234 ms.
        new SecurityCheckTask(handler, 11, new Date(1234L)).g(fetched);
        assertEquals(-1, preferences.getInt("last_fetch_status", 0));
        assertEquals(1234L, preferences.getLong("last_fetch_time_in_millis", 0));

        // HTTP 429 fails the fetch with FetchThrottledException, which is recorded as status 2;
        // any other failure is recorded as 1.
        backend.respond("/fetch", 429, "");
        final SettableTask throttled = (SettableTask) new SecurityCheckTask(handler, 12, new HashMap<>()).g(cached);
        assertTrue(throttled.getException() instanceof FetchThrottledException);
        new SecurityCheckTask(handler, 11, new Date()).g(throttled);
        assertEquals(2, preferences.getInt("last_fetch_status", 0));
        new SecurityCheckTask(handler, 11, new Date()).g(Tasks.forException(new Exception()));
        assertEquals(1, preferences.getInt("last_fetch_status", 0));
    }

    @Test
    public void handlesTheRealtimeResponse() {
        final RealtimeClient client = realtime();
        // A seeded backoff and only 2 retries left make the successful stream's resets visible:
        // failed streams go back to 0 and retries to 8.
        metadata.setBackoff(3, new Date(99L));
        client.retriesLeft = 2;
        // The two lines of the body reach the listener as two messages, in order, and the stream
        // ends with connecting cleared and one reconnect requested.
        backend.respond("/realtime", 200, "first\nsecond\n");
        new SecurityCheckTask(client, 0, connect(client)).g(null);
        assertEquals(Arrays.asList("first", "second"), messages);
        assertEquals(0, preferences.getInt("realtime_failed_streams", -1));
        assertEquals(8, client.retriesLeft);
        assertFalse(client.connecting);
        assertEquals(1, reconnects.get());

        // A 503 raises the failed-stream count to 1 and uses one retry, 8 to 7. It requests
        // another reconnect and reports no error.
        backend.respond("/realtime", 503, "");
        new SecurityCheckTask(client, 0, connect(client)).g(null);
        assertEquals(1, preferences.getInt("realtime_failed_streams", -1));
        assertEquals(7, client.retriesLeft);
        assertEquals(2, reconnects.get());
        assertTrue(errors.isEmpty());

        // A 403 and a 500 are both reported to the listener and request no reconnect; the 403
        // error carries the response body as its message, along with the status code.
        backend.respond("/realtime", 403, "denied");
        new SecurityCheckTask(client, 0, connect(client)).g(null);
        backend.respond("/realtime", 500, "");
        new SecurityCheckTask(client, 0, connect(client)).g(null);
        assertEquals("denied", errors.get(0).getMessage());
        assertEquals(403, ((RemoteConfigServerException) errors.get(0)).httpStatusCode);
        assertTrue(errors.get(1).getMessage().endsWith("HTTP status code: 500"));
        assertEquals(2, reconnects.get());
    }
}
