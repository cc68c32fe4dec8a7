/*
 * Loads and shows Playable interstitials. Each load replaces the ad object with a new
 * PlayableInterstitialAd built from the app key and the sIsIpForeign flag, attaches adListener and
 * starts loading. adListener reports load results to loadCallback, and display, click and close
 * events to adCallback. show sets the request's cpApId on the ad just before showing it. destroy
 * detaches the listener, destroys the ad and drops it.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.text.TextUtils;

import com.sw.playablead.app.PlayableAdListener;
import com.sw.playablead.app.PlayableInterstitialAd;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.common.AdNetworkType;
import com.up.ads.sdkutil.AdAvailabilityChecker;
import com.up.ads.placement.manager.AdLoadCallback;
import com.up.ads.placement.request.AdConfig;

public class PlayableInterstitialAdapter extends InterstitialAdapter{

    private PlayableInterstitialAd interstitialAd;
    private AdLoadCallback loadCallback;

    public static PlayableInterstitialAdapter create(Context context) {
        return new PlayableInterstitialAdapter(context);
    }

    private PlayableInterstitialAdapter(Context context) {
    }

    @Override
    public String getType() {
        return AdNetworkType.PLAYABLEADS.getNetworkName();
    }

    @Override
    public void load(AdLoadCallback callback) {
        if(request == null || TextUtils.isEmpty(request.appKey)) {
            // A missing request gives a null tag in the error.
            callback.onError(request == null ? null : request.getTag(), "PlayableInterstitialAdapter has no app key");
            return;
        }
        // Kept in a field because adListener is shared by every ad object and reports to the
        // latest load's callback.
        this.loadCallback = callback;

        // The object from an earlier load is destroyed, so its listener is detached, and replaced.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = new PlayableInterstitialAd(UPAdsSdk.getContext(), request.appKey, UPAdsSdk.sIsIpForeign);
        interstitialAd.setAdListener(adListener);
        // Debug mode is on exactly when the configured load timeout is positive; a timeout of 0
        // turns it off.
        interstitialAd.setDebug(AdConfig.getInstance().getLoadTimeout() > 0L);
        interstitialAd.load();
    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public boolean isReady() {
        // Each load makes a new ad object, so readiness reflects only the latest load.
        return interstitialAd != null && interstitialAd.isReady() && AdAvailabilityChecker.isPlayableAdsAvailable();
    }

    @Override
    public void show() {
        if(isReady()) {
            // cpApId is read from the request at show time, not at load time.
            interstitialAd.setCpApId(request.cpApId);
            interstitialAd.show();
        }
    }

    @Override
    public void destroy() {
        if(interstitialAd != null) {
            // The listener is detached before destroy, and clearing the reference afterwards makes
            // isReady false.
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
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
                loadCallback.onError(request.getTag(), "PlayableInterstitialAdapter failed ");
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
