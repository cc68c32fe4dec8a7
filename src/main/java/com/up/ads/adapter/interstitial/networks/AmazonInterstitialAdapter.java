/*
 * Wraps the Amazon interstitial SDK behind the InterstitialAdapter contract. load registers the
 * request's app key, creates one InterstitialAd with a listener the first time, and asks it to
 * load. The listener reports load success or failure to the stored load callback, tagged with
 * request.getTag(), and forwards dismissal to adCallback as a close. isReady combines the SDK ad's
 * state with an availability check, and show reports a false showAd result as a show failure.
 * destroy detaches the listener and drops the ad, so the next load builds a fresh one.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.type.AdNetworkType;
import com.up.ads.availability.AdAvailabilityChecker;
import com.up.ads.placement.manager.AdLoadCallback;

public class AmazonInterstitialAdapter extends InterstitialAdapter{
    private InterstitialAd amazonAd;
    private AdLoadCallback loadCallback;

    public static AmazonInterstitialAdapter create(Context context) {
        return new AmazonInterstitialAdapter(context);
    }

    private AmazonInterstitialAdapter(Context context) {
    }

    @Override
    public String getType() {
        return AdNetworkType.AMAZON.getName();
    }

    @Override
    public void load(AdLoadCallback loadCallback) {
        // A null request or an empty app key returns silently, so the load callback gets no result
        // for this attempt.
        if(request == null || TextUtils.isEmpty(request.appKey)) return;
        // Kept in a field rather than captured, because the listener is built only once but must
        // report to the callback of the latest load.
        this.loadCallback = loadCallback;

        AdRegistration.setAppKey(request.appKey);
        // The ad and its listener are created once and reused by later loads until destroy clears
        // them.
        if(amazonAd == null) {
            amazonAd = new InterstitialAd(UPAdsSdk.getContext());
            amazonAd.setListener(new AdListener() {
                @Override
                public void onAdLoaded(Ad ad, AdProperties adProperties) {
                    if(AmazonInterstitialAdapter.this.loadCallback != null) {
                        AmazonInterstitialAdapter.this.loadCallback.onAdLoaded(request.getTag());
                    }
                }

                @Override
                public void onAdFailedToLoad(Ad ad, AdError adError) {
                    if(AmazonInterstitialAdapter.this.loadCallback != null) {
                        AmazonInterstitialAdapter.this.loadCallback.onAdLoadFailed(request.getTag(), "AmazonInterstitialAdapter failed with code: " + adError.getCode() + " message: " + adError.getMessage());
                    }
                }

                // Expand and collapse events reach neither callback.
                @Override
                public void onAdExpanded(Ad ad) {

                }

                @Override
                public void onAdCollapsed(Ad ad) {

                }

                @Override
                public void onAdDismissed(Ad ad) {
                    if(adCallback != null) {
                        adCallback.onAdClosed();
                    }

                }
            });
        }

        amazonAd.loadAd();
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public boolean isReady() {
        return amazonAd != null && amazonAd.isReady() && AdAvailabilityChecker.isAmazonAvailable();
    }

    @Override
    public void show() {
        if(isReady()) {
            // A false result from showAd is the only case here that reports onAdShowFailed; when
            // isReady is false, show does nothing.
            if(!amazonAd.showAd()) {
                if(adCallback != null) {
                    adCallback.onAdShowFailed("Amazon Interstitial showAd return false");
                }
            }
        }
    }

    @Override
    public void destroy() {
        if(amazonAd != null) {
            amazonAd.setListener(null);
            amazonAd = null;
        }

    }
}
