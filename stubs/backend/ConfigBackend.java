/*
 * Stand-in for the config backend, which can't be had here: an HTTP server on loopback that
 * answers each path with the status code and body its caller gives it (configs as JSON, error
 * text, or the stream's messages one per line), and 404 for any other path.
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigBackend implements Closeable {
    private final HttpServer server;
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();

    public ConfigBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            final Object[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Object[] {404, ""});
            final byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The base URL, on this machine's loopback address. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void respond(final String path, final int code, final String body) {
        answers.put(path, new Object[] {code, body});
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
