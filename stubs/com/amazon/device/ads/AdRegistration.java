// Stand-in for the Amazon mobile ads ad SDK, which is not in this build: only the version getter that AdAvailabilityChecker names.
package com.amazon.device.ads;

public class AdRegistration {
    public static String getVersion() {
        return "stand-in";
    }
}
