/*
 * Loads and shows Playable recommended interstitials. load checks the app key, stores the callback
 * and runs initialization and loading on AdThreadExecutor, turning any Throwable into onError.
 * initAndLoad initializes PlayableRecommendedAd with the app key and the sIsIpForeign flag,
 * creates the ad object once, and attaches adListener again before each load. adListener reports
 * load results to loadCallback, and display, click and close events to adCallback.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.text.TextUtils;

import com.sw.playablead.app.PlayableAdListener;
import com.sw.playablead.app.PlayableRecommendedAd;
import com.sw.playablead.app.PlayableRecommendedInterstitialAd;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdNetworkType;
import com.up.ads.sdkutil.AdAvailabilityChecker;
import com.up.ads.common.util.AdThreadExecutor;
import com.up.ads.placement.manager.AdLoadCallback;

/**
 * Interstitial adapter backed by PlayableRecommendedAd.
 */
public class PlayableInnerInterstitialAdapter extends InterstitialAdapter{

    private PlayableRecommendedInterstitialAd recommendedAd;
    /**
     * Set before the background task starts, so both adListener and the catch block can report to
     * it.
     */
    private AdLoadCallback loadCallback;

    public static PlayableInnerInterstitialAdapter create(Context context) {
        return new PlayableInnerInterstitialAdapter(context);
    }

    private PlayableInnerInterstitialAdapter(Context context) {
    }

    @Override
    public String getType() {
        return AdNetworkType.PLAYABLEADS_INNER.getNetworkName();
    }

    @Override
    public void load(final AdLoadCallback callback) {
        // Without a request or an app key the load fails at once.
        if(request == null || TextUtils.isEmpty(request.appKey)) {
            // The tag is null when the request itself is missing.
            callback.onError(request == null ? null : request.getTag(), "PlayableInnerInterstitialAdapter has no app key");
            return;
        }
        this.loadCallback = callback;

        // The work runs off the calling thread, and the result arrives later through adListener or
        // the catch below.
        AdThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    initAndLoad();
                } catch (Throwable e) {
                    if(loadCallback != null) {
                        loadCallback.onError(request.getTag(), "PlayableInnerInterstitialAdapter failed with throwable: " + e.getMessage());
                    }
                }
            }
        });

    }

    private void initAndLoad() {
        // init runs on every load, before the ad object is used.
        PlayableRecommendedAd.init(UPAdsSdk.getContext(), request.appKey, UPAdsSdk.sIsIpForeign);
        // The ad object is created once and reused across loads until destroy clears it.
        if(recommendedAd == null) {
            recommendedAd = PlayableRecommendedAd.newIlAd();
        }
        recommendedAd.setAdListener(adListener);
        recommendedAd.load();
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public boolean isReady() {
        return recommendedAd != null && recommendedAd.isReady() && AdAvailabilityChecker.isPlayableAdsInnerAvailable();
    }

    @Override
    public void show() {
        // When the ad is not ready, show does nothing and reports no failure.
        if(isReady()) {
            recommendedAd.show();
        }
    }

    @Override
    public void destroy() {
        if(recommendedAd != null) {
            recommendedAd.setAdListener(null);
            recommendedAd = null;
        }
    }

    PlayableAdListener adListener = new PlayableAdListener() {

        @Override
        public void onAdLoaded() {
            if(loadCallback != null) {
                loadCallback.onLoaded(request.getTag());
            }
        }

        @Override
        public void onAdLoadFailed() {
            if(loadCallback != null) {
                loadCallback.onError(request.getTag(), "PlayableInnerInterstitialAdapter failed ");
            }
        }

        @Override
        public void onAdClicked() {
            if(adCallback != null) {
                adCallback.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            if(adCallback != null) {
                adCallback.onAdClosed();
            }
        }

        @Override
        public void onAdDisplayed() {
            if(adCallback != null) {
                adCallback.onAdShown();
            }
        }
    };
}
