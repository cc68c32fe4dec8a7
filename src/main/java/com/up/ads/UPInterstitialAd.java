/*
 * Keeps one object per interstitial placement id in a static map, made on the first request for
 * that id. Its AdRequest is taken from AdapterRegistry in the UPPlacementAd constructor. Showing
 * is done by UPPlacementAd; this class only routes the show callback into the interstitial
 * adapter.
 */
package com.up.ads;

import android.app.Activity;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.IronSourceAdCallback;
import com.up.ads.adapter.interstitial.networks.InterstitialAdapter;
import com.up.ads.adapter.model.AdType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The interstitial side of the SDK: one per interstitial placement of the config, by its id.
 */
public class UPInterstitialAd extends UPPlacementAd {
    private static final Map<String, UPInterstitialAd> instances = new ConcurrentHashMap<>();

    private UPInterstitialAd(String placementId) {
        super(AdType.INTERSTITIAL, placementId);
    }

    /**
     * Synchronized so two callers can't both build an object for the same id; a null id throws,
     * since ConcurrentHashMap rejects null keys.
     */
    public static synchronized UPInterstitialAd getInstance(String placementId) {
        UPInterstitialAd ad = instances.get(placementId);
        if (ad == null) {
            ad = new UPInterstitialAd(placementId);
            instances.put(placementId, ad);
        }
        return ad;
    }

    public static void showInterstitialDebugActivity(Activity activity) {
        UPAdsDebugActivity.start(activity, AdType.INTERSTITIAL);
    }

    @Override
    protected void setCallback(AdAdapter adapter, IronSourceAdCallback callback) {
        ((InterstitialAdapter) adapter).setAdCallback(callback);
    }
}
