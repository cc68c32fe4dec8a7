package com.up.ads.report;

import com.up.ads.common.util.AdReportTracker;

import java.util.Collections;

/**
 * Reports the plugin calls between the game and the SDK, when online reporting is on.
 */
public class OnlineReporter {
    public static void reportMethodReceive(String name) {
        // Does not check the online switch itself; callers must. The method name is the single
        // parameter "__method".
        AdReportTracker.getInstance().event("_NEW_PLUGIN_RECEIVE").params(Collections.singletonMap("__method", name)).report(true);
    }

    public static void reportMethodSend(String name) {
        AdReportTracker.getInstance().event("_NEW_PLUGIN_SEND").params(Collections.singletonMap("__method", name)).report(true);
    }
}
