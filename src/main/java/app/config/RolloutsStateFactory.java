/*
 * Turns a config's rollouts array into a RolloutsState, pairing each rollout with its parameter's
 * current value.
 */
package app.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Builds the rollouts state of a config. */
public final class RolloutsStateFactory {
    /**
     * Each rollout object gives its rolloutId, variantId and parameterKey; the value is the
     * config's value for that key, or "" when the config has none.
     */
    public RolloutsState create(final ConfigContainer config) throws RemoteConfigClientException {
        final List<RolloutsState.Assignment> assignments = new ArrayList<>();
        try {
            // A config without rollouts gives an empty state rather than an error.
            final JSONArray rollouts = config.rollouts == null ? new JSONArray() : config.rollouts;
            for (int i = 0; i < rollouts.length(); ++i) {
                final JSONObject rollout = rollouts.getJSONObject(i);
                final String key = rollout.getString("parameterKey");
                // optString also turns other values into text: a config entry of 5 gives "5".
                assignments.add(new RolloutsState.Assignment(rollout.getString("rolloutId"), rollout.getString("variantId"), key, config.configs.optString(key)));
            }
        } catch (JSONException ex) {
            // One bad rollout fails the whole call, and the assignments gathered so far are
            // dropped.
            throw new RemoteConfigClientException("Malformed rollout data", ex);
        }
        return new RolloutsState(assignments);
    }
}
