/*
 * Signals a digest failure and carries only the message text.
 */
package app.events;

public final class HashException extends Exception {
    public HashException(final String message) {
        super(message);
    }
}
