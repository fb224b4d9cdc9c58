/*
 * Turns a finished activation task into a Boolean that says whether the task succeeded; the task's
 * result itself is never read.
 */
package app.config;

import app.tasks.Continuation;
import app.tasks.Task;

/** The continuation after activation: TRUE once the activated config is stored. */
public final class ActivationContinuation implements Continuation {
    public final RemoteConfig remoteConfig;

    public ActivationContinuation(final RemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    @Override
    public Object g(final Task task) {
        return task.isSuccessful();
    }
}
