package n3;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;

/** A fetched config: a the parameter values, b the rollouts, c the fetch time. */
public final class e_2 {
    public final JSONObject a;
    public final JSONArray b;
    public final Date c;

    public e_2(final JSONObject a, final JSONArray b, final Date c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
