package com.up.ads.report;

import com.up.ads.tool.Logger;

public class DebugConfig {
    /** Online reporting of the game's calls, for debugging: the setting "upads.report.online". */
    public static boolean isReportOnlineEnabled() {
        // Boolean.getBoolean reads a JVM system property: true only for "true" in any case; unset
        // means off.
        return Boolean.getBoolean("upads.report.online");
    }

    /** The pipeline's detailed log: on with the SDK's debug log ("upads.debug"). */
    public static boolean isDebugEnabled() {
        return Logger.isDebug();
    }
}
