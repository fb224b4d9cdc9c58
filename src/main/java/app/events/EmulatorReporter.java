/*
 * Reporter for the emulator check; it keeps the inherited keyed report map unchanged.
 */
package app.events;

public final class EmulatorReporter extends Reporter {
}
