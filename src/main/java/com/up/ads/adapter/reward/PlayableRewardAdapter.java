/*
 * Adapts the PlayableRecommendedAd rewarded ad to the reward adapter. load checks for an app key,
 * then on a worker thread initializes the SDK with the app key and UPAdsSdk.sIsIpForeign, creates
 * the rewarded ad once and starts loading it. rewardListener reports the outcome to the stored
 * AdLoadCallback through onLoaded and onError, and forwards click, close, display and reward
 * events to rewardCallback. No Activity is needed, so create ignores its context and never returns
 * null.
 */
package com.up.ads.adapter.reward;

import android.content.Context;
import android.text.TextUtils;

import com.sw.playablead.app.PlayableRecommendedAd;
import com.sw.playablead.app.PlayableRecommendedRewardAd;
import com.sw.playablead.app.PlayableRewardListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdNetworkType;
import com.up.ads.sdkutil.AdAvailabilityChecker;
import com.up.ads.placement.manager.AdLoadCallback;
import com.up.ads.common.util.AdThreadExecutor;

public class PlayableRewardAdapter extends BaseRewardAdapter {

    private PlayableRecommendedRewardAd  rewardAd;

    private AdLoadCallback loadCallback;

    public static PlayableRewardAdapter create(Context context) {
        return new PlayableRewardAdapter();
    }

    @Override
    public String getType() {
        return AdNetworkType.PLAYABLEADS_INNER.getNetworkName();
    }

    @Override
    public void load(final AdLoadCallback callback) {
        // Without an app key nothing is started and the load fails at once.
        if (config == null || TextUtils.isEmpty(config.appKey)) {
            // The failure is reported under a null name when config itself is missing.
            callback.onError(config == null ? null : config.getName(), "PlayableInnerAdsRewardAdapter has no app key");
            return;
        }
        loadCallback = callback;
        AdThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any throwable from marking, SDK init or the load call is reported through
                    // onError with its message.
                    markLoading();
                    initAndLoad();
                } catch (Throwable e) {
                    if (loadCallback != null) {
                        loadCallback.onError(config.getName(), "PlayableInnerAdsRewardAdapter failed with throwable: " + e.getMessage());
                    }
                }
            }
        });


    }

    private void initAndLoad(){
        // Runs on every load, not just the first; the ad object below is reused until destroy.
        PlayableRecommendedAd.init(UPAdsSdk.getContext(), config.appKey, UPAdsSdk.sIsIpForeign);
        if (rewardAd == null) {
            rewardAd = PlayableRecommendedAd.newRdAd();
        }
        rewardAd.setAdListener(rewardListener);
        rewardAd.load();
    }


    @Override
    public boolean isReady() {
        return rewardAd != null && rewardAd.isReady() && AdAvailabilityChecker.isPlayableAdsInnerAvailable();
    }

    @Override
    public void show() {
        try {
            // Exceptions from showing are swallowed, so a failed show produces no callback.
            if(isReady()){
                rewardAd.show();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void destroy() {
        // Detaching the listener and dropping the ad makes isReady false and makes the next load
        // create a new ad.
        if(rewardAd != null) {
            rewardAd.setAdListener(null);
            rewardAd = null;
        }
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    PlayableRewardListener rewardListener = new PlayableRewardListener(){

        @Override
        public void onAdLoaded() {
            markLoaded();
            if (loadCallback != null) {
                loadCallback.onLoaded( config.getName());
            }
        }

        @Override
        public void onAdLoadFailed() {
            if (loadCallback != null) {
                loadCallback.onError( config.getName(), "PlayableInnerAdsRewardAdapter failed ");
            }

        }

        @Override
        public void onAdClicked() {
            if (rewardCallback != null) {
                rewardCallback.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            if (rewardCallback != null) {
                rewardCallback.onAdClosed();
            }
        }

        @Override
        public void onAdDisplayed() {
            if (rewardCallback != null) {
                rewardCallback.onAdDisplayed();
            }
        }

        @Override
        public void onAdNoReward(String log) {
        }

        @Override
        public void onAdReward() {
            if (rewardCallback != null) {
                rewardCallback.onAdRewarded();
            }
        }
    };
}
