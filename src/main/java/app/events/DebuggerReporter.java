/*
 * Reporter for the debugger check; it keeps the inherited keyed report map unchanged.
 */
package app.events;

public final class DebuggerReporter extends Reporter {
}
