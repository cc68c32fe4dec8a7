package com.up.ads.report;

public class DebugConfig {
    /** Online reporting of the game's calls, for debugging: the setting "upads.report.online". */
    public static boolean isReportOnlineEnabled() {
        return Boolean.getBoolean("upads.report.online");
    }
}
