/*
 * Bundles a check's three outcomes; toString prints them in order, for example CheckResult(true,
 * false, true).
 */
package app.events;

/** The three flags of a check; true means that group of probes found nothing. */
public final class CheckResult {
    public final boolean first;
    public final boolean second;
    public final boolean third;

    public CheckResult(final boolean first, final boolean second, final boolean third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public String toString() {
        return "CheckResult(" + first + ", " + second + ", " + third + ")";
    }
}
