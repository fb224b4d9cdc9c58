/*
 * Wraps the auth token string of one installation.
 */
package app.config;

/** An installation auth token result. */
public final class InstallationToken {
    public final String token;

    public InstallationToken(final String token) {
        this.token = token;
    }
}
