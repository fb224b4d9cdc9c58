package n3;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

/** Fetches configs from the backend at a (a setting); g holds the fetch metadata. */
public final class h_2 {
    public final String a;
    public final o_2 g;

    public h_2(final String a, final o_2 g) {
        this.a = a;
        this.g = g;
    }

    /**
     * Gives the cached task back when it succeeded and the last fetch is newer than the interval;
     * otherwise fetches. A 429 fails with m3.i_2, any other code but 200 with m3.j_2.
     */
    public R1.s_2 b(final R1.i_2 cached, final long minimumIntervalSeconds, final Map<String, String> headers) {
        final long now = System.currentTimeMillis();
        final long lastFetch = g.a.getLong("last_fetch_time_in_millis", -1L);
        if (cached.i() && lastFetch >= 0 && lastFetch + minimumIntervalSeconds * 1000L > now) {
            return n5.b_2.t(cached.g());
        }
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(a).openConnection();
            try {
                for (final Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                final int code = connection.getResponseCode();
                if (code == 429) {
                    return n5.b_2.s(new m3.i_2("The fetch was throttled."));
                }
                if (code != 200) {
                    return n5.b_2.s(new m3.j_2("Fetch failed. HTTP status code: " + code, code, 0));
                }
                final JSONObject body = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                return n5.b_2.t(new e_2(body.getJSONObject("entries"), body.optJSONArray("rollouts"), new Date(now)));
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException ex) {
            return n5.b_2.s(new m3.g_2("Fetch failed", ex));
        }
    }
}
