// Stand-in for the maio ad SDK, which is not in this build: only the version getter that AdAvailabilityChecker names.
package jp.maio.sdk.android;

public class MaioAds {
    public static String getSdkVersion() {
        return "stand-in";
    }
}
