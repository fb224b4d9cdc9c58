/*
 * Checks where the app came from and fingerprints signing certificates. The installer package
 * name, taken from either platform call, must start with an allowed prefix, and a signature hashes
 * to Base64 SHA-256 text.
 */
package app.events;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import app.checks.Worker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

public final class SignatureChecker extends Reporter {
    public final InstallerCheckConfig config;
    public final Worker worker;

    public SignatureChecker(final InstallerCheckConfig config, final Worker worker) {
        this.config = config;
        this.worker = worker;
    }

    /** The SHA-256 digest of the signature, in Base64 without wrapping. */
    public static String hashSignature(final Signature signature) throws HashException {
        try {
            // A 32-byte digest always encodes to 44 Base64 characters, ending in one "=".
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException ex) {
            // Only the message is kept; the original exception is not attached as a cause.
            throw new HashException(ex.getMessage());
        }
    }

    public void reportFailure(final String key, final String message) {
        report(key, message);
    }

    public void reportCertificate(final String key, final X509Certificate certificate) {
        report(key, certificate);
    }

    /** Whether the installing package of this app starts with an allowed prefix. */
    public boolean checkInstallerModern(final Context context) throws PackageManager.NameNotFoundException {
        return isAllowed(context.getPackageManager().getInstallSourceInfo(context.getPackageName()).getInstallingPackageName());
    }

    /**
     * Same test as the modern variant; the two differ only in which PackageManager call names the
     * installer.
     */
    public boolean checkInstallerLegacy(final Context context) throws PackageManager.NameNotFoundException {
        return isAllowed(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    private boolean isAllowed(final String installer) {
        // A null installer name always fails the test.
        if (installer != null) {
            for (final String prefix : (String[]) config.allowedPrefixes) {
                // This is a prefix test only: the prefix "store" admits both "store" and
                // "store.a".
                if (installer.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
