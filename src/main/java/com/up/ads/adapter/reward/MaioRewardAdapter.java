/*
 * Drives maio rewarded video for a single spot id. MaioAds is initialized once per process,
 * guarded by the static initialized flag, and the listener given to init carries every result. It
 * reports a load when a spot becomes showable and forwards open, finish, close and click events
 * only when the event's spot matches this adapter's spotId. show plays the spot while isReady
 * holds.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.up.ads.adapter.type.AdNetworkType;
import com.up.ads.check.AdAvailabilityChecker;
import com.up.ads.placement.manager.AdLoadCallback;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListener;

public class MaioRewardAdapter extends BaseRewardAdapter {
    private Activity activity;
    private String spotId;

    /**
     * Public and static; once true, every later load on any instance returns at once, so only the
     * adapter that first loads receives load callbacks.
     */
    public static boolean initialized = false;


    public static MaioRewardAdapter create(Context context){
        if(!(context instanceof Activity)){
            return null;
        }
        return new MaioRewardAdapter(context);
    }


    private MaioRewardAdapter(Context context) {
        this.activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetworkType.MAIO.getName();
    }


    @Override
    public void load(final AdLoadCallback callback) {
        // A spot id of "0" is treated the same as a missing one, and the call returns without
        // notifying the callback.
        if (config == null || TextUtils.isEmpty(config.spotId) || config.spotId.equals("0") || initialized) {
            return;
        }

        spotId = config.spotId;

        // Always true here, because load already returned when initialized was set.
        if(!initialized){
            initialized = true;
            markLoading();
            MaioAds.init(activity, config.mediaId, new MaioAdsListener() {

                @Override
                public void onInitialized() {
                }

                @Override
                public void onChangedCanShow(String spotId,  boolean newState) {
                    // Only a change to showable is reported, named as the network type, "_" and
                    // the event's spot id; a change to not showable is ignored.
                    if(newState){
                        markLoaded();
                        if(callback != null){
                            callback.onAdLoaded(config.networkType + "_" + spotId);
                        }
                    }
                }


                @Override
                public void onOpenAd(String spotId) {
                    // Events for other spots are dropped, and so are all events while spotId is
                    // empty.
                    if(!TextUtils.isEmpty(MaioRewardAdapter.this.spotId) && MaioRewardAdapter.this.spotId.equals(spotId)){
                        if(rewardCallback != null){
                            rewardCallback.onAdDisplayed();
                        }
                    }
                }

                @Override
                public void onStartedAd(String spotId) {
                }

                @Override
                public void onFinishedAd(int playtime, boolean isSkipped, int watched, String spotId) {
                    if(!TextUtils.isEmpty(MaioRewardAdapter.this.spotId) && MaioRewardAdapter.this.spotId.equals(spotId)){
                        if(rewardCallback != null){
                            rewardCallback.onAdRewarded();
                        }
                    }
                }


                @Override
                public void onClosedAd(String spotId) {
                    if(!TextUtils.isEmpty(MaioRewardAdapter.this.spotId) && MaioRewardAdapter.this.spotId.equals(spotId)){
                        if(rewardCallback != null){
                            rewardCallback.onAdClosed();
                        }
                    }
                }

                @Override
                public void onClickedAd(String spotId) {
                    if(!TextUtils.isEmpty(MaioRewardAdapter.this.spotId) && MaioRewardAdapter.this.spotId.equals(spotId)){
                        if(rewardCallback != null){
                            rewardCallback.onAdClicked();
                        }
                    }
                }

                @Override
                public void onFailed(FailNotificationReason reason, String zoneId) {
                    if(callback != null){
                        callback.onAdLoadFailed(config.networkType + "_" + zoneId, "MaioRewardVideoAdapter failed with message: " + reason);
                    }
                }
            });
        }



    }


    @Override
    public boolean isReady() {
        boolean canShow = false;
        // Any throwable from canShow, for example with a null spotId before load, yields false.
        try {
            canShow = MaioAds.canShow(spotId) && AdAvailabilityChecker.isMaioReady();
        } catch (Throwable ignored) {
        }
        return canShow;
    }

    @Override
    public void show() {
        if(isReady()){
            notifyShow();
            MaioAds.show(spotId);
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


}
