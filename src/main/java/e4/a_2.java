package e4;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Builds the rollouts state of a config. */
public final class a_2 {
    /**
     * Each rollout object gives its rolloutId, variantId and parameterKey; the value is the
     * config's value for that key, or "" when the config has none.
     */
    public q3.d_2 m(final n3.e_2 config) throws m3.h_2 {
        final List<q3.d_2.Assignment> assignments = new ArrayList<>();
        try {
            final JSONArray rollouts = config.b == null ? new JSONArray() : config.b;
            for (int i = 0; i < rollouts.length(); ++i) {
                final JSONObject rollout = rollouts.getJSONObject(i);
                final String key = rollout.getString("parameterKey");
                assignments.add(new q3.d_2.Assignment(rollout.getString("rolloutId"), rollout.getString("variantId"), key, config.a.optString(key)));
            }
        } catch (JSONException ex) {
            throw new m3.h_2("Malformed rollout data", ex);
        }
        return new q3.d_2(assignments);
    }
}
