/*
 * Keeps reports in insertion order; a repeated key replaces the value but keeps its first
 * position.
 */
package app.events;

import java.util.LinkedHashMap;
import java.util.Map;

/** The base of every check's reporter: keeps what was reported, by key, for its caller. */
public class Reporter {
    public final Map<String, Object> reports = new LinkedHashMap<>();

    public void report(final String key, final Object value) {
        reports.put(key, value);
    }
}
