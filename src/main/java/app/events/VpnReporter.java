/*
 * Reporter for the VPN check; it keeps the inherited keyed report map unchanged.
 */
package app.events;

public final class VpnReporter extends Reporter {
}
