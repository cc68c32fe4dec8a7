/*
 * Wraps a Google Mobile Ads rewarded ad as a reward adapter tied to an Activity. load builds a
 * request, then on a worker thread optionally initializes MobileAds, creates a RewardedAd and
 * starts loading it. The result arrives in loadCallback, which updates the loading and loaded
 * flags and forwards to the AdLoadCallback saved by load. show plays the ad only while isReady
 * holds. rewardedCallback relays open, close, reward and show-failure events to rewardCallback and
 * clears loaded so a shown ad is not shown twice; opening also starts a click report carrying the
 * open-to-click time.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.up.ads.reward.AdRewardCallback;
import com.up.ads.report.AdReportKeys;
import com.up.ads.adapter.type.AdNetworkType;
import com.up.ads.placement.manager.AdLoadCallback;
import com.up.ads.check.AdAvailabilityChecker;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.core.constant.AdReportEncoding;
import com.up.ads.core.util.AdReportTracker;
import com.up.ads.core.util.AdThreadExecutor;

import java.net.URLEncoder;
import java.util.HashMap;

public class AdmobNewRewardAdapter extends BaseRewardAdapter {
    /**
     * Replaced by a fresh instance on each accepted load, so being non-null does not mean an ad is
     * loaded; isReady checks loaded as well.
     */
    private RewardedAd rewardedAd;
    private AdLoadCallback adLoadCallback;
    /**
     * Set by onRewardedAdLoaded and cleared again by a new load, a failed load, or the ad being
     * opened or closed.
     */
    private boolean loaded = false;
    private boolean loading = false;
    private Activity activity;

    private AdmobNewRewardAdapter(Context context) {
        this.activity = (Activity) context;
    }

    /**
     * Returns null for a non-Activity context, because the constructor casts to Activity and show
     * needs one; callers must handle null.
     */
    public static AdmobNewRewardAdapter create(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        return new AdmobNewRewardAdapter(context);
    }

    @Override
    public Object getAd() {
        return this.rewardedAd;
    }

    @Override
    public boolean hasAd() {
        // True as soon as an ad object exists, even while it is still loading or after its load
        // failed.
        return getAd() != null;
    }

    @Override
    public String getType() {
        return AdNetworkType.ADMOB_NEW.getName();
    }

    @Override
    public void load(final AdLoadCallback callback) {
        // With no config or ad unit id the call returns without notifying the callback.
        if (config == null || TextUtils.isEmpty(config.adUnitId)) {
            return;
        }


        // Stored even when the request below is skipped, so a running load reports to the newest
        // callback.
        this.adLoadCallback = callback;


        // Only one request at a time; loading is cleared by the load result callbacks, or by a
        // throwable in the worker.
        if (!loading) {
            Bundle extras = new Bundle();
            extras.putBoolean("_noRefresh", true);
            boolean accepted = AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity);

            if (!accepted) {
                // When privacy info is not accepted, the standard AdMob "npa" extra set to "1"
                // asks for non-personalized ads.
                extras.putString("npa", "1");
            }
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            final AdRequest adRequest = builder.build();

            loaded = false;
            // Set before the worker runs, so another load call made meanwhile sees loading and
            // does nothing.
            loading = true;
            AdThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!TextUtils.isEmpty(config.appId) ) {
                            MobileAds.initialize(activity, config.appId);
                        }
                        rewardedAd = new RewardedAd(activity, config.adUnitId);
                        markLoading();
                        rewardedAd.loadAd(adRequest, loadCallback);
                    } catch (Throwable e) {
                        loading = false;
                        if (adLoadCallback != null) {
                            adLoadCallback.onAdLoadFailed(config.getName(), "AdmobNewRewardVideoAdapter failed with throwable: " + e.getMessage());
                        }
                    }
                }
            });
        }


    }

    @Override
    public boolean isReady() {
        // All three must hold: an ad object exists, its load succeeded and has not been consumed,
        // and the availability checker allows AdMob.
        return rewardedAd != null && loaded && AdAvailabilityChecker.isAdmobReady();
    }

    @Override
    public void show() {
        // Any exception from showing is swallowed; notifyShow has already run by then.
        try {
            if (isReady()) {
                notifyShow();
                rewardedAd.show(activity, rewardedCallback);
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }


    RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback(){
        @Override
        public void onRewardedAdLoaded() {
            loading = false;
            loaded = true;
            markLoaded();
            // Ad successfully loaded.
            if (adLoadCallback != null) {
                adLoadCallback.onAdLoaded(config.getName());
            }

        }

        @Override
        public void onRewardedAdFailedToLoad(int errorCode) {
            // Ad failed to load.
            loading = false;
            loaded = false;
            if (adLoadCallback != null) {
                adLoadCallback.onAdLoadFailed(config.getName(), "AdmobNewRewardVideoAdapter failed with code: " + errorCode);
            }
        }
    };

    RewardedAdCallback rewardedCallback  = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            // Ad opened.
            reportClick();
            // Opening starts click tracking rather than reporting a click; onAdClicked fires later
            // from reportClick.
            loaded = false;
            if (rewardCallback != null) {
                rewardCallback.onAdDisplayed();
            }
        }

        @Override
        public void onRewardedAdClosed() {
            // Ad closed.
            loaded = false;
            if (rewardCallback != null) {
                rewardCallback.onAdClosed();
            }
            // 1500 ms after closing, AdRewardCallback is asked to preload ads again, on the
            // executor rather than inside the close callback.
            AdThreadExecutor.executeDelayed(new Runnable() {
                @Override
                public void run() {
                    AdRewardCallback.preloadAds();
                }
            }, 1500L);

        }

        @Override
        public void onUserEarnedReward(@NonNull RewardItem reward) {
            // User earned reward.
            if (rewardCallback != null) {
                rewardCallback.onAdRewarded();
            }
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            // Ad failed to display
            if(rewardCallback != null){
                rewardCallback.onAdShowFailed("Admob_new Video callback with " + errorCode);
            }
        }
    };



    /**
     * Notes the time the ad opened; when trackClick reports a click time it forwards onAdClicked
     * and sends the click event, e.g. opened at 1000 ms and clicked at 4500 ms gives
     * "__open_to_click" of 3500. Report failures are ignored.
     */
    private void reportClick() {
        final long startTime = System.currentTimeMillis();

        AdRewardCallback.trackClick(new AdRewardCallback.ClickTimeCallback() {
            @Override
            public void onClickTime(long clickTime) {
                if (rewardCallback != null) {
                    rewardCallback.onAdClicked();
                }

                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    if (config != null) {
                        // The placement is URL-encoded and left out entirely when config is null.
                        String name = URLEncoder.encode(config.placementName, AdReportEncoding.CHARSET);
                        params.put(AdReportKeys.PLACEMENT, name);
                    }
                    params.put(AdReportKeys.AD_TYPE, getAdType());
                    params.put("__open_to_click", (clickTime - startTime) + "");
                    AdReportTracker.getInstance().event("_NEW_RDA_N_CLICK").params(params).send();
                } catch (Throwable ignored) {

                }
            }
        });
    }


}
