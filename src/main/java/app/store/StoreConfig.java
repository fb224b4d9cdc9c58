/*
 * Holds the two size limits the event store enforces, plus a shared default.
 */
package app.store;

/** Store limits: the max store bytes and the max payload bytes per events row. */
public final class StoreConfig {
    /**
     * 10 MiB is 10,485,760 bytes of storage, and 80 KiB is 81,920 payload bytes per row.
     */
    public static final StoreConfig DEFAULT = new StoreConfig(10L * 1024 * 1024, 80 * 1024);

    public final long maxStorageBytes;
    public final int maxPayloadBytesPerRow;

    public StoreConfig(final long maxStorageBytes, final int maxPayloadBytesPerRow) {
        this.maxStorageBytes = maxStorageBytes;
        this.maxPayloadBytesPerRow = maxPayloadBytesPerRow;
    }
}
