/*
 * Filled by Gson from the JSON config, and AdsModel.getJsonConfig copies its version into a static
 * field. Any list absent from the JSON stays null, so callers must check before iterating.
 */
package com.sydedex.ads.bean;

import java.util.List;

/**
 * The Hippo config: ad units, analytics trackers, ad platforms and game SDKs.
 */
public class AndroidAdsConfig {
    private String version;
    private List<AdsInfo> ads;
    private List<AnalyticPlatformInfo> analytics;
    private List<AdPlatformInfo> platform;
    private List<GameInfo> games;

    public String getVersion() {
        return version;
    }

    public List<AdsInfo> getAds() {
        return ads;
    }

    public List<AnalyticPlatformInfo> getAnalytics() {
        return analytics;
    }

    public List<AdPlatformInfo> getPlatform() {
        return platform;
    }

    public List<GameInfo> getGames() {
        return games;
    }
}
