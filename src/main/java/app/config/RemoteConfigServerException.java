/*
 * Carries the HTTP status of a failed fetch along with an error kind; the fetch handler passes
 * kind 0 for non-200 codes and never a cause.
 */
package app.config;

/** A server error with its HTTP status and its kind. */
public final class RemoteConfigServerException extends RemoteConfigException {
    public final int httpStatusCode;
    public final int errorKind;

    public RemoteConfigServerException(final String message, final int httpStatusCode, final int errorKind) {
        super(message, null);
        this.httpStatusCode = httpStatusCode;
        this.errorKind = errorKind;
    }
}
