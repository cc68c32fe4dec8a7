// Stand-in for the Google Mobile Ads ad SDK, which is not in this build: only the version getter that AdAvailabilityChecker names.
package com.google.android.gms.ads;

public class MobileAds {
    /**
     * Gives fixed text here, not the SDK's version string.
     */
    public static String getVersionString() {
        return "stand-in";
    }
}
