package g1;

import java.util.HashMap;
import java.util.Map;

/** Builds an event (g1.i_2); the fields are those of the event. */
public final class h_2 {
    public String a;
    public Integer b;
    public l c;
    public Long d;
    public Long e;
    public Map f = new HashMap();
    public Integer g;
    public String h;
    public byte[] i;
    public byte[] j;

    public i_2 b() {
        return new i_2(this);
    }
}
