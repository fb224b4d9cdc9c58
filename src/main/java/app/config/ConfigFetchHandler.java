/*
 * Returns a config either from the earlier task, when the minimum interval since the last recorded
 * fetch has not passed, or from one HTTP request to url. A success gives a ConfigContainer stamped
 * with the time the call began, and every failure comes back as a failed task rather than a thrown
 * exception. The last fetch time is only read here.
 */
package app.config;

import app.tasks.SettableTask;
import app.tasks.Task;
import app.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

/** Fetches configs from the backend at url (a setting); metadata holds the fetch metadata. */
public final class ConfigFetchHandler {
    public final String url;
    public final ConfigMetadata metadata;

    public ConfigFetchHandler(final String url, final ConfigMetadata metadata) {
        this.url = url;
        this.metadata = metadata;
    }

    /**
     * Gives the cached task back when it succeeded and the last fetch is newer than the interval;
     * otherwise fetches. A 429 fails with FetchThrottledException, any other code but 200 with
     * RemoteConfigServerException.
     */
    public SettableTask fetch(final Task cached, final long minimumIntervalSeconds, final Map<String, String> headers) {
        final long now = System.currentTimeMillis();
        // -1 marks that no fetch time was ever stored, and the check below treats that as never
        // fetched.
        final long lastFetch = metadata.preferences.getLong("last_fetch_time_in_millis", -1L);
        // Example: a last fetch at 1,000,000 ms with a 60 s interval reuses the cached result
        // until now reaches 1,060,000.
        if (cached.isSuccessful() && lastFetch >= 0 && lastFetch + minimumIntervalSeconds * 1000L > now) {
            return Tasks.forResult(cached.getResult());
        }
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Headers must be set before getResponseCode, because that call opens the
                // connection.
                for (final Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                final int code = connection.getResponseCode();
                // Checked before the general non-200 branch, so throttling keeps its own exception
                // type.
                if (code == 429) {
                    return Tasks.forException(new FetchThrottledException("The fetch was throttled."));
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    return Tasks.forException(new RemoteConfigServerException("Fetch failed. HTTP status code: " + code, code, 0));
                }
                final JSONObject body = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
                // entries is required, and a missing one ends in the JSON catch below; rollouts is
                // optional and may be null.
                return Tasks.forResult(new ConfigContainer(body.getJSONObject("entries"), body.optJSONArray("rollouts"), new Date(now)));
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException ex) {
            return Tasks.forException(new RemoteConfigException("Fetch failed", ex));
        }
    }
}
