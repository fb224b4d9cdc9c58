/*
 * Bundles the executor that continuations run on with the cache of activated configs; both are
 * fixed at construction.
 */
package app.config;

import java.util.concurrent.Executor;

/** The remote config: the executor continuations run on, and the activated cache. */
public final class RemoteConfig {
    public final Executor executor;
    public final ConfigCache activatedConfigs;

    public RemoteConfig(final Executor executor, final ConfigCache activatedConfigs) {
        this.executor = executor;
        this.activatedConfigs = activatedConfigs;
    }
}
