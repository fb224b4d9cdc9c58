/*
 * Gives each drop cause a fixed code, the value that recordDrops writes to event_drops.reason.
 */
package app.metrics;

/** Why events were dropped; code is the number stored in the drop counts. */
public enum DropReason {
    REASON_UNKNOWN(0),
    MESSAGE_TOO_OLD(1),
    CACHE_FULL(2),
    PAYLOAD_TOO_BIG(3),
    MAX_RETRIES_REACHED(4),
    INVALID_PAYLOD(5),
    SERVER_ERROR(6);

    public final int code;

    DropReason(final int code) {
        this.code = code;
    }
}
