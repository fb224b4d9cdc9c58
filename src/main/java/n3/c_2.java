package n3;

import app.events.SecurityCheckTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The activated config cache: the container is written to file a, c is the cached task. */
public final class c_2 {
    public final File a;
    public R1.s_2 c;

    public c_2(final File a) {
        this.a = a;
    }

    /** Writes the container, then keeps it as the cached task (SecurityCheckTask.k). */
    public R1.s_2 d(final e_2 container) {
        try {
            final JSONObject json = new JSONObject().put("configs", container.a).put("rollouts", container.b).put("fetch_time", container.c.getTime());
            Files.write(a.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException ex) {
            return n5.b_2.s(ex);
        }
        // k reads no task type.
        return new SecurityCheckTask(this, 0, container).k(null);
    }
}
