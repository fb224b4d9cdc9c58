/*
 * The base of the config errors; every subclass passes a message and a cause that may be null.
 */
package app.config;

/** A remote config client failure with its cause. */
public class RemoteConfigException extends Exception {
    public RemoteConfigException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
