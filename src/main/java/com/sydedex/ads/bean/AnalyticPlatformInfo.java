/*
 * Config entry for one analytics tracker: its type, whether it is enabled, and its app id, name
 * and channel, filled only by parsing since there are no setters.
 */
package com.sydedex.ads.bean;

public class AnalyticPlatformInfo {
    private String platformType;
    private boolean enable;
    private String appId;
    private String appName;
    private String channel;

    public String getPlatformType() {
        return platformType;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getChannel() {
        return channel;
    }
}
