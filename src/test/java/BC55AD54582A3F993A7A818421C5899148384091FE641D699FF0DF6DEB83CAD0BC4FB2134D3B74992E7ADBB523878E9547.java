/*
 * Test fixture whose static method throws IllegalStateException while enabled is false and returns
 * normally once it is true; DeviceChecksTest sets enabled by reflection and resets it after every
 * test.
 */
import android.content.Context;

import app.checks.Listener;

/** The class SecurityCheckTask type 5 loads by its hidden name; its method runs only when enabled. */
public class BC55AD54582A3F993A7A818421C5899148384091FE641D699FF0DF6DEB83CAD0BC4FB2134D3B74992E7ADBB523878E9547 {
    public static boolean enabled;

    /**
     * Ignores both arguments; only whether it throws matters to the check.
     */
    public static void AC4EA1084D(final Context context, final Listener listener) {
        if (!enabled) {
            throw new IllegalStateException();
        }
    }
}
