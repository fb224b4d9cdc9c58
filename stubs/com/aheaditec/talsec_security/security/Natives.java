/*
 * Stand-in for the native device-check library, which can't be had here. It finds nothing: every
 * probe answers "no hit" unless a test's own call sets one of the fields below.
 */
package com.aheaditec.talsec_security.security;

import android.content.Context;
import android.util.Pair;

public final class Natives {
    public static final Natives a = new Natives();

    /** What the probes answer; null or false is "nothing found". */
    public String[] listedPackages;
    public boolean packageHit;
    public boolean rootHit;
    public boolean hookHit;
    public String packageMessage;
    public Pair signatureHit;
    public String installerMessage;

    public String[] g() {
        return listedPackages;
    }

    public boolean b(final String[] sourceDirs) {
        return packageHit;
    }

    public boolean i() {
        return rootHit;
    }

    public boolean k() {
        return hookHit;
    }

    public String d(final Context context, final String[] allowedPackages) {
        return packageMessage;
    }

    public Pair a(final Context context, final String[] signatureHashes) {
        return signatureHit;
    }

    public String e(final Context context, final String[] allowedPrefixes) {
        return installerMessage;
    }
}
