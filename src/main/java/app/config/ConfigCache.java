/*
 * Saves a fetched config to one file as JSON, then passes the container to SecurityCheckTask type
 * 0, whose k gives the task returned.
 */
package app.config;

import app.events.SecurityCheckTask;
import app.tasks.SettableTask;
import app.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The activated config cache: the container is written to the file and kept as the cached task. */
public final class ConfigCache {
    public final File file;
    public SettableTask cachedTask;

    public ConfigCache(final File file) {
        this.file = file;
    }

    /** Writes the container, then keeps it as the cached task (SecurityCheckTask.k). */
    public SettableTask put(final ConfigContainer container) {
        try {
            // org.json drops a key that is put with null, so a null rollouts array leaves no
            // rollouts key; fetch_time is stored in ms.
            final JSONObject json = new JSONObject().put("configs", container.configs).put("rollouts", container.rollouts).put("fetch_time", container.fetchTime.getTime());
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException ex) {
            // A failed write returns early, so no SecurityCheckTask is built for a container that
            // was not saved.
            return Tasks.forException(ex);
        }
        // k reads no task type.
        return new SecurityCheckTask(this, 0, container).k(null);
    }
}
