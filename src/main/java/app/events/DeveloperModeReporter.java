/*
 * Reporter for the developer mode check; it keeps the inherited keyed report map unchanged.
 */
package app.events;

public final class DeveloperModeReporter extends Reporter {
}
