/*
 * Reporter for the installer check, holding the allowed-installer config and the Worker whose
 * flags it can set.
 */
package app.events;

import app.checks.Worker;

public final class InstallerCheck extends Reporter {
    public final InstallerCheckConfig config;
    public final Worker worker;

    public InstallerCheck(final InstallerCheckConfig config, final Worker worker) {
        this.config = config;
        this.worker = worker;
    }
}
