// Stand-in for the AdColony ad SDK, which is not in this build: only the version getter that AdAvailabilityChecker names.
package com.adcolony.sdk;

public class AdColony {
    public static String getSDKVersion() {
        return "stand-in";
    }
}
