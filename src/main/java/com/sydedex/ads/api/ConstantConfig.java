package com.sydedex.ads.api;

/**
 * Set isGetJsonConfigFromLocal before init runs, because init reads it then.
 */
public class ConstantConfig {
    /** Set by HippoAdSdk.setJsonConfigFromLocal: init reads the shipped config instead of asking the server. */
    public static boolean isGetJsonConfigFromLocal = false;
}
