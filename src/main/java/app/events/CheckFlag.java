/*
 * Names the flags that checks record in the Worker map.
 */
package app.events;

public enum CheckFlag {
    INSTALLER, SIGNATURE, SIGNATURE_PENDING
}
