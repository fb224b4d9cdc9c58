/*
 * Holds one fetch's result as the fetch handler builds it; rollouts may be null when the response
 * had none.
 */
package app.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;

/** A fetched config: the parameter values, the rollouts and the fetch time. */
public final class ConfigContainer {
    public final JSONObject configs;
    public final JSONArray rollouts;
    public final Date fetchTime;

    public ConfigContainer(final JSONObject configs, final JSONArray rollouts, final Date fetchTime) {
        this.configs = configs;
        this.rollouts = rollouts;
        this.fetchTime = fetchTime;
    }
}
