// Stand-in for the Unity Ads ad SDK, which is not in this build: only the version getter that AdAvailabilityChecker names.
package com.unity3d.ads;

public class UnityAds {
    /**
     * Gives fixed text here, not the SDK's version string.
     */
    public static String getVersion() {
        return "stand-in";
    }
}
