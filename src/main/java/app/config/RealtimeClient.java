/*
 * Drives a realtime config stream. prepareRequest sets the method and identity headers on a
 * connection, streamFor wraps it, and Stream.listen hands every non-empty line to all listeners
 * until the stream ends. After a failure, backOff counts it in the metadata and lowers the retry
 * budget, notifyError tells the listeners, and reconnect runs the caller's action only while
 * retries remain. Every stream of the client shares the same listeners.
 */
package app.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The realtime config client. The backend's base URL is a setting; reconnectAction is the caller's
 * action that opens the next connection. connecting is true while an attempt runs.
 */
public final class RealtimeClient {
    /** Gets each streamed message, and the error that ends the stream. */
    public interface Listener {
        void onMessage(String message);

        void onError(Exception error);
    }

    /** Reads the open stream line by line and hands each message to the listeners. */
    public final class Stream {
        private final HttpURLConnection connection;

        Stream(final HttpURLConnection connection) {
            this.connection = connection;
        }

        public void listen() throws IOException {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            // readLine blocks until a line or the end arrives; a null line ends the loop, and IO
            // errors propagate to the caller instead of reaching onError.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.isEmpty()) {
                    // Listeners get each line in the order they were added, and the set keeps only
                    // one entry per listener.
                    for (final Listener listener : listeners) {
                        listener.onMessage(line);
                    }
                }
            }
        }
    }

    public boolean connecting;
    /**
     * At most eight reconnects; backOff lowers this and no code here raises it again.
     */
    public int retriesLeft = 8;
    public final String baseUrl;
    public final ConfigMetadata metadata;
    public final Set<Listener> listeners = new LinkedHashSet<>();
    public final Runnable reconnectAction;

    public RealtimeClient(final String baseUrl, final ConfigMetadata metadata, final Runnable reconnectAction) {
        this.baseUrl = baseUrl;
        this.metadata = metadata;
        this.reconnectAction = reconnectAction;
    }

    /** The stream URL under the base URL. */
    public String streamUrl(final String base) {
        // Plain concatenation: a base ending in a slash, such as "a/", gives "a//realtime".
        return base + "/realtime";
    }

    /** Prepares the request with the installation id and its auth token. */
    public void prepareRequest(final HttpURLConnection connection, final String installationId, final String token) throws IOException {
        // Must run before the connection is opened, because request properties cannot be set
        // afterwards.
        connection.setRequestMethod("GET");
        connection.setRequestProperty("X-Installation-Id", installationId);
        connection.setRequestProperty("X-Installation-Auth-Token", token);
    }

    public Stream streamFor(final HttpURLConnection connection) {
        return new Stream(connection);
    }

    /** Releases the connection's response body; the error body stays readable. */
    public static void closeResponse(final HttpURLConnection connection) {
        if (connection == null) {
            return;
        }
        try {
            // On an error status getInputStream throws IOException, which is caught, so only a
            // successful body gets closed here.
            connection.getInputStream().close();
        } catch (IOException ex) {
            // nothing to release
        }
    }

    /** Codes worth retrying. */
    public static boolean isRetryableCode(final int code) {
        // True for 408, 429, 502, 503 and 504; every other code, including 500, is not retried.
        return code == HttpURLConnection.HTTP_CLIENT_TIMEOUT || code == 429 || code == HttpURLConnection.HTTP_BAD_GATEWAY
                || code == HttpURLConnection.HTTP_UNAVAILABLE || code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
    }

    /** The error body's text, or null when there is none. */
    public static String readErrorText(final InputStream stream) {
        if (stream == null) {
            return null;
        }
        try (InputStream in = stream) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            return null;
        }
    }

    /** Counts a failed stream at now and backs off for 2^failures seconds; one retry fewer is left. */
    public synchronized void backOff(final Date now) {
        // Example: a stored count of 2 makes failures 3, which gives a backoff of 8,000 ms past
        // now.
        final int failures = metadata.preferences.getInt("realtime_failed_streams", 0) + 1;
        // The exponent stops at 10, so from the tenth failure on the wait stays at 1,024 s.
        metadata.setBackoff(failures, new Date(now.getTime() + 1000L * (1L << Math.min(failures, 10))));
        // retriesLeft never goes below zero.
        if (retriesLeft > 0) {
            --retriesLeft;
        }
    }

    public void notifyError(final Exception error) {
        for (final Listener listener : listeners) {
            listener.onError(error);
        }
    }

    /** Goes on with the next connection while retries are left. */
    public void reconnect() {
        // After eight backOff calls this does nothing, since retries never come back.
        if (retriesLeft > 0) {
            reconnectAction.run();
        }
    }
}
