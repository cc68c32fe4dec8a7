/*
 * Config entry for one game SDK: its type, whether it is enabled, and its app id, share app id and
 * ad app id.
 */
package com.sydedex.ads.bean;

import com.google.gson.annotations.SerializedName;

public class GameInfo {
    /**
     * Gson accepts this key as either platformType or platformtype.
     */
    @SerializedName(value = "platformType", alternate = "platformtype")
    private String platformtype;
    private boolean enable;
    private String appId;
    private String shareAppId;
    private String adAppId;

    public String getPlatformtype() {
        return platformtype;
    }

    public boolean isEnable() {
        return enable;
    }

    public String getAppId() {
        return appId;
    }

    public String getShareAppId() {
        return shareAppId;
    }

    public String getAdAppId() {
        return adAppId;
    }
}
