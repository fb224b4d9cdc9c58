package n3;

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
 * The realtime config client. l is the backend's base URL (a setting), o the metadata, e the
 * listeners, n the caller's action that opens the next connection. b is true while an attempt
 * runs, c counts the retries left.
 */
public final class m_2 {
    /** Gets each streamed message, and the error that ends the stream. */
    public interface Listener {
        void a(String message);

        void b(Exception error);
    }

    /** Reads the open stream line by line and hands each message to the listeners. */
    public final class Stream {
        private final HttpURLConnection connection;

        Stream(final HttpURLConnection connection) {
            this.connection = connection;
        }

        public void f() throws IOException {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.isEmpty()) {
                    for (final Listener listener : e) {
                        listener.a(line);
                    }
                }
            }
        }
    }

    public boolean b;
    public int c = 8;
    public final String l;
    public final o_2 o;
    public final Set<Listener> e = new LinkedHashSet<>();
    public final Runnable n;

    public m_2(final String l, final o_2 o, final Runnable n) {
        this.l = l;
        this.o = o;
        this.n = n;
    }

    /** The stream URL under the base URL. */
    public String c(final String base) {
        return base + "/realtime";
    }

    /** Prepares the request with the installation id and its auth token. */
    public void i(final HttpURLConnection connection, final String installationId, final String token) throws IOException {
        connection.setRequestMethod("GET");
        connection.setRequestProperty("X-Installation-Id", installationId);
        connection.setRequestProperty("X-Installation-Auth-Token", token);
    }

    public Stream j(final HttpURLConnection connection) {
        return new Stream(connection);
    }

    /** Releases the connection's response body; the error body stays readable. */
    public static void b(final HttpURLConnection connection) {
        if (connection == null) {
            return;
        }
        try {
            connection.getInputStream().close();
        } catch (IOException ex) {
            // nothing to release
        }
    }

    /** Codes worth retrying. */
    public static boolean d(final int code) {
        return code == 408 || code == 429 || code == 502 || code == 503 || code == 504;
    }

    /** The error body's text, or null when there is none. */
    public static String f(final InputStream stream) {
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
    public synchronized void k(final Date now) {
        final int failures = o.a.getInt("realtime_failed_streams", 0) + 1;
        o.e(failures, new Date(now.getTime() + 1000L * (1L << Math.min(failures, 10))));
        if (c > 0) {
            --c;
        }
    }

    public void g(final Exception error) {
        for (final Listener listener : e) {
            listener.b(error);
        }
    }

    /** Goes on with the next connection while retries are left. */
    public void h() {
        if (c > 0) {
            n.run();
        }
    }
}
