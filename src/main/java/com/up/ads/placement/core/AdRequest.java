/*
 * Parses one placement object of the config JSON when it is constructed; afterwards only the list
 * and the limit object it hands out can change. Missing fields fall back to org.json defaults: id
 * "", loadCount 1, loadDelay 0, wifiOnly false, no ads and no frequency limit.
 */
package com.up.ads.placement.core;

import com.up.ads.adapter.model.AdInfo;
import com.up.ads.adapter.model.AdType;
import com.up.ads.parallel.AdInstanceFactory;
import com.up.ads.placement.frequency.FrequencyLimit;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A placement of the placement config: its ads, how many load at once, after what delay and on which network, and
 * the limits on its shows.
 */
public class AdRequest {
    private final AdType adType;
    private final String placementId;
    private final ArrayList<AdInfo> adInfos = new ArrayList<>();
    private final int loadCount;
    private final long loadDelay;
    private final boolean wifiOnly;
    private FrequencyLimit frequencyLimit;

    public AdRequest(AdType adType, JSONObject json) {
        this.adType = adType;
        placementId = json.optString("id");
        loadCount = json.optInt("loadCount", 1);
        loadDelay = json.optLong("loadDelay");
        wifiOnly = json.optBoolean("wifiOnly");
        JSONArray ads = json.optJSONArray("ads");
        // Ads keep the order of the JSON array.
        for (int i = 0; ads != null && i < ads.length(); i++) {
            adInfos.add(AdInfo.fromJson(ads.optJSONObject(i)));
        }
        // frequencyLimit stays null without a "frequency" object; any cap or delay missing inside
        // it reads as 0.
        JSONObject frequency = json.optJSONObject("frequency");
        if (frequency != null) {
            frequencyLimit = new FrequencyLimit(placementId);
            frequencyLimit.setStartDelay(frequency.optLong("startDelay"));
            frequencyLimit.setSessionCap(frequency.optInt("sessionCap"));
            frequencyLimit.setDailyCap(frequency.optInt("dailyCap"));
        }
    }

    public AdType getAdType() {
        return adType;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * Returns the live list, so a caller that changes it changes this placement's ads.
     */
    public ArrayList<AdInfo> getAdInfos() {
        return adInfos;
    }

    public int getLoadCount() {
        return loadCount;
    }

    /**
     * The enum name plus the id: INTERSTITIAL with "home" gives "INTERSTITIAL_home".
     */
    public String getTag() {
        return adType + "_" + placementId;
    }

    public long getLoadDelay() {
        return loadDelay;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public FrequencyLimit getFrequencyLimit() {
        return frequencyLimit;
    }

    /**
     * Always Parallel, whatever the JSON says.
     */
    public AdInstanceFactory.Mode getMode() {
        return AdInstanceFactory.Mode.Parallel;
    }
}
