/*
 * Marks a throttled fetch; it carries a message but never a cause.
 */
package app.config;

/** The backend throttled the fetch. */
public final class FetchThrottledException extends RemoteConfigException {
    public FetchThrottledException(final String message) {
        super(message, null);
    }
}
