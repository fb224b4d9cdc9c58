/*
 * Collects event fields in public mutable fields and freezes them into an EventRecord.
 */
package app.store;

import java.util.HashMap;
import java.util.Map;

/** Builds an event (EventRecord); the fields are those of the event. */
public final class EventRecordBuilder {
    public String transportName;
    public Integer code;
    public EncodedPayload payload;
    public Long eventMillis;
    public Long uptimeMillis;
    public Map metadata = new HashMap();
    public Integer productId;
    public String pseudonymousId;
    public byte[] experimentIdsClear;
    public byte[] experimentIdsEncrypted;

    /**
     * No field is checked; unset fields stay null, and metadata stays an empty map unless it is
     * replaced.
     */
    public EventRecord build() {
        return new EventRecord(this);
    }
}
