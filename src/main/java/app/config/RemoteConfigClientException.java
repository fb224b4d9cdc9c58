/*
 * Raised when config data is malformed, with the parsing error kept as its cause.
 */
package app.config;

/** Malformed config data. */
public final class RemoteConfigClientException extends RemoteConfigException {
    public RemoteConfigClientException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
