package app.checks;

import app.events.CheckResult;

/** A device check that runs once and returns its three flags. S0.Callable is the same interface. */
public interface Callable {
    CheckResult run();
}
