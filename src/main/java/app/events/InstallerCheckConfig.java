/*
 * Holds the allowed-installer settings as Objects, even though the constructor accepts only a
 * String and String arrays.
 */
package app.events;

/**
 * The app's installer and what is allowed: installerPackage a String (or null), the others
 * String arrays.
 */
public final class InstallerCheckConfig {
    public final Object installerPackage;
    /**
     * Readers cast this back to String[], as SignatureChecker's prefix test does.
     */
    public final Object allowedPrefixes;
    public final Object signatureHashes;
    public final Object allowedPackages;

    public InstallerCheckConfig(final String installerPackage, final String[] allowedPrefixes, final String[] signatureHashes, final String[] allowedPackages) {
        this.installerPackage = installerPackage;
        this.allowedPrefixes = allowedPrefixes;
        this.signatureHashes = signatureHashes;
        this.allowedPackages = allowedPackages;
    }
}
