/*
 * Declares the one-shot device check whose run gives a CheckResult.
 */
package app.checks;

import app.events.CheckResult;

/** A device check that runs once and returns its three flags. */
public interface Callable {
    CheckResult run();
}
