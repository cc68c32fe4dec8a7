/*
 * Writes the SDK's log lines to logcat. Info, debug and success lines go out only while the system
 * property "upads.debug" is true, and errors always do. The five-argument forms prefix the message
 * with the ad kind, placement, ad unit and adapter.
 */
package com.up.ads.tool;

import android.util.Log;

/**
 * The UP ads SDK's log, under the tag "UPAds"; info only in debug mode (the setting "upads.debug").
 */
public class Logger {
    private static final String TAG = "UPAds";

    public static boolean isDebug() {
        // Boolean.getBoolean reads a JVM system property, and an unset property counts as false.
        return Boolean.getBoolean("upads.debug");
    }

    public static void info(String msg) {
        if (isDebug()) {
            Log.i(TAG, msg);
        }
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        info(msg);
    }

    public static void info(boolean isRewardVideo, String placementId, String adUnitId, String msg, String adapter) {
        info(line(isRewardVideo, placementId, adUnitId, msg, adapter));
    }

    public static void success(boolean isRewardVideo, String placementId, String adUnitId, String msg, String adapter) {
        info(line(isRewardVideo, placementId, adUnitId, msg, adapter));
    }

    public static void error(boolean isRewardVideo, String placementId, String adUnitId, String msg, String adapter) {
        error(line(isRewardVideo, placementId, adUnitId, msg, adapter));
    }

    private static String line(boolean isRewardVideo, String placementId, String adUnitId, String msg, String adapter) {
        // For example true, "p1", "u1", "loaded", "A" gives "RV p1 u1 A: loaded", and false gives
        // the "IL " prefix instead.
        return (isRewardVideo ? "RV " : "IL ") + placementId + " " + adUnitId + " " + adapter + ": " + msg;
    }
}
