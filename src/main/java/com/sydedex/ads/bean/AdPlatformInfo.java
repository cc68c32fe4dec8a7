/*
 * Config entry for one ad platform: its type, whether it is enabled, and its app id, secret and
 * name, filled only by parsing since there are no setters.
 */
package com.sydedex.ads.bean;

public class AdPlatformInfo {
    private String platformType;
    private boolean enable;
    private String appId;
    private String secret;
    private String appName;

    public String getPlatformType() {
        return platformType;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getAppId() {
        return appId;
    }

    public String getSecret() {
        return secret;
    }

    public String getAppName() {
        return appName;
    }
}
