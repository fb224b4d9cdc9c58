/*
 * Holds the flags that checks set, keyed by CheckFlag; a flag never set is absent, so get gives
 * null, not false.
 */
package app.checks;

import app.events.CheckFlag;

import java.util.EnumMap;
import java.util.Map;

/** Keeps the flags the checks set, for its caller. */
public final class Worker {
    public final Map<CheckFlag, Boolean> flags = new EnumMap<>(CheckFlag.class);

    public void setFlag(final CheckFlag flag, final boolean value) {
        flags.put(flag, value);
    }
}
