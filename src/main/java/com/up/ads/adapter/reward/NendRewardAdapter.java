/*
 * Loads and shows a nend rewarded video for an Activity. load reuses one NendAdRewardedVideo built
 * with the UPAdsSdk context, and either reports success at once when it is already loaded or
 * starts a load whose result arrives in listener. The listener forwards load results to the latest
 * AdLoadCallback and playback events to rewardCallback. destroy detaches and releases the video,
 * so the next load builds a new one.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.type.AdNetworkType;
import com.up.ads.check.AdAvailabilityChecker;
import com.up.ads.placement.manager.AdLoadCallback;

import net.nend.android.NendAdRewardItem;
import net.nend.android.NendAdRewardedListener;
import net.nend.android.NendAdRewardedVideo;
import net.nend.android.NendAdVideo;

public class NendRewardAdapter extends BaseRewardAdapter {
    private NendAdRewardedVideo rewardedVideo;
    private AdLoadCallback loadCallback;

    private Activity activity;

    public static NendRewardAdapter create(Context context){
        if(!(context instanceof  Activity)){
            return null;
        }
        return new NendRewardAdapter(context);
    }

    private NendRewardAdapter(Context context) {
        activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetworkType.NEND.getName();
    }

    @Override
    public void load(final AdLoadCallback callback){
        // A spot id of 0 counts as missing; like a missing config or key, it returns without
        // calling the callback.
        if (config == null || TextUtils.isEmpty(config.apiKey) || config.nendSpotId == 0) {
            return;
        }
        this.loadCallback = callback;
        String apiKey = config.apiKey;
        int spotId = config.nendSpotId;
        // An already loaded video is reported at once, with the listener attached again in case
        // destroy or another path cleared it.
        if(isReady()){
            markReady();
            rewardedVideo.setAdListener(listener);
            if(loadCallback != null){
                loadCallback.onAdLoaded(config.getName());
            }
        }else{
            if(rewardedVideo == null){
                // Created with the SDK context and kept across loads until destroy; the activity
                // is used only by showAd.
                rewardedVideo = new NendAdRewardedVideo(UPAdsSdk.getContext(), spotId, apiKey);
            }
            rewardedVideo.setAdListener(listener);
            markLoading();
            rewardedVideo.loadAd();
        }
    }

    @Override
    public boolean isReady() {
        return rewardedVideo != null && rewardedVideo.isLoaded() && AdAvailabilityChecker.isNendReady();
    }

    @Override
    public void show() {
        if(isReady()){
            notifyShow();
            rewardedVideo.showAd(activity);
        }
    }

    @Override
    public void destroy(){
        if(rewardedVideo != null){
            // The listener is detached before release so no late callbacks arrive, and the field
            // is nulled so isReady returns false.
            rewardedVideo.setAdListener(null);
            rewardedVideo.releaseAd();
            rewardedVideo = null;
        }
    }


    @Override
    public void recycleForPreload() {

    }
    @Override
    public void restoreForPreload() {

    }

    NendAdRewardedListener listener = new NendAdRewardedListener() {
        @Override
        public void onLoaded(NendAdVideo nendAdVideo) {
            markLoaded();
            if(loadCallback != null){
                loadCallback.onAdLoaded(config.getName());
            }
        }

        @Override
        public void onFailedToLoad(NendAdVideo nendAdVideo, int code) {
            // A failed load does not change the marks set by markLoading.
            if(loadCallback != null){
                loadCallback.onAdLoadFailed(config.getName(), "NendRewardVideoAdapter failed with code: " + code);
            }
        }

        @Override
        public void onFailedToPlay(NendAdVideo nendAdVideo) {
            if(rewardCallback != null){
                rewardCallback.onAdShowFailed("Nend Video callback no message");
            }
        }

        @Override
        public void onShown(NendAdVideo nendAdVideo) {
        }

        @Override
        public void onClosed(NendAdVideo nendAdVideo) {
            if(rewardCallback != null){
                rewardCallback.onAdClosed();
            }
        }

        @Override
        public void onStarted(NendAdVideo nendAdVideo) {
            if(rewardCallback != null){
                rewardCallback.onAdDisplayed();
            }
        }

        @Override
        public void onStopped(NendAdVideo nendAdVideo) {

        }

        @Override
        public void onCompleted(NendAdVideo nendAdVideo) {

        }

        @Override
        public void onAdClicked(NendAdVideo nendAdVideo) {
            if(rewardCallback != null){
                rewardCallback.onAdClicked();
            }
        }

        @Override
        public void onInformationClicked(NendAdVideo nendAdVideo) {

        }

        @Override
        public void onRewarded(NendAdVideo nendAdVideo, NendAdRewardItem nendAdRewardItem) {
            if(rewardCallback != null){
                rewardCallback.onAdRewarded();
            }
        }
    };
}
