/*
 * Receives each new rollouts state that a publisher delivers.
 */
package app.config;

/** A rollouts state subscriber, supplied by the caller. */
public interface RolloutsSubscriber {
    void onRolloutsStateChanged(RolloutsState state);
}
