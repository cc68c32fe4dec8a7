// Stand-in for the Chartboost ad SDK, which is not in this build: only the version getter that AdAvailabilityChecker names.
package com.chartboost.sdk;

public class Chartboost {
    public static String getSDKVersion() {
        return "stand-in";
    }
}
