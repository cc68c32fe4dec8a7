/*
 * Connects IronSource demand-only rewarded video to the reward adapter, keyed by a zone id. The
 * first load in the process sets up the SDK and registers listener; after that the static
 * initialized flag makes load report success at once when an ad is ready and otherwise do nothing.
 * Load results come from availability changes seen by listener and go to the most recent
 * AdLoadCallback. Display events go to the callback kept in IronSourceCallbackHolder, which all
 * instances share, rather than to the base rewardCallback.
 */
package com.up.ads.adapter.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.up.ads.adapter.IronSourceAdCallback;
import com.up.ads.adapter.IronSourceCallbackHolder;
import com.up.ads.adapter.type.AdNetworkType;
import com.up.ads.check.AdAvailabilityChecker;
import com.up.ads.placement.manager.AdLoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;

import unnamed.pi;
import unnamed.pz;
import unnamed.qm;

public class IronSourceRewardAdapter  extends BaseRewardAdapter {


    /**
     * Static, so setup happens once per process for all instances; nothing here resets it.
     */
    private static boolean initialized = false;
    private String zoneId;
    private AdLoadCallback loadCallback;

    public static IronSourceRewardAdapter create(Context context){
        if(!(context instanceof Activity)){
            return null;
        }
        return new IronSourceRewardAdapter(context);
    }
    private Activity activity;

    private boolean loading = false;

    public IronSourceRewardAdapter(Context context) {
        activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetworkType.IRONSOURCE.getName();
    }

    @Override
    public void load(final AdLoadCallback callback) {
        if (config == null || TextUtils.isEmpty(config.appKey)) {
            return;
        }
        if(TextUtils.isEmpty(config.zoneId)){
            // An empty zone id falls back to "0".
            zoneId = "0";
        }else{
            zoneId = config.zoneId;
        }
        this.loadCallback = callback;
        // Already set up and ready: success is reported immediately, named as the network name,
        // "_" and the zone id, whereas listener reports use "_r_".
        if(initialized && isReady()){
            markReady();
            if(callback != null){
                callback.onAdLoaded(AdNetworkType.IRONSOURCE.getName()+ "_" + zoneId);
            }
        }else if(!initialized){
            loading = true;
            markLoading();
            IronSource.a(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
            IronSource.setISDemandOnlyRewardedVideoListener(listener);
            IronSource.a(activity, config.appKey, IronSource.a.REWARDED_VIDEO);
            // Set after the setup calls, so if one of them throws the flag stays false and the
            // next load tries again.
            initialized = true;
        }

    }


    @Override
    public boolean isReady() {
        // zoneId is only assigned by load, so this is meaningful only after a load call.
        return IronSource.c(zoneId) && AdAvailabilityChecker.isIronSourceReady();
    }


    @Override
    public void show() {
        if (isReady()) {
            notifyShow();
            IronSource.b(zoneId);
        }
    }

    @Override
    public void setRewardCallback(IronSourceAdCallback callback) {
        // The holder is shared, so setting a callback here replaces the one of any other instance,
        // and destroy clears it for all.
        IronSourceCallbackHolder.setCallback(callback);
    }

    @Override
    public void destroy() {
        IronSourceCallbackHolder.setCallback(null);
    }


    @Override
    public void recycleForPreload() {

    }
    @Override
    public void restoreForPreload() {

    }

    qm listener = new qm() {


        @Override
        public void onRewardedVideoAdOpened(String zoneId) {
            if(IronSourceCallbackHolder.getCallback() != null){
                IronSourceCallbackHolder.getCallback().onAdDisplayed();
            }
        }

        /**
         * Invoked when the user is about to return to the application after closing
         * the RewardedVideo Ad.
         */
        @Override
        public void onRewardedVideoAdClosed(String zoneId) {
            if(IronSourceCallbackHolder.getCallback() != null){
                IronSourceCallbackHolder.getCallback().onAdClosed();
            }
        }

        /**
         * @param available available is set to "true" when the RewardedVideo ad unit has available/s
         *                  and "false" when there aren't available RewardedVideo's.
         */
        @Override
        public void onRewardedVideoAvailabilityChanged(String zoneId, boolean available) {
            // Becoming available always counts as a load success; becoming unavailable counts as a
            // failure only while a setup load is pending, so losing availability later is silent.
            if(available){
                loading = false;
                markLoaded();
                if (loadCallback != null) {
                    loadCallback.onAdLoaded(AdNetworkType.IRONSOURCE.getName() + "_r_" + zoneId);
                }
            }
            if (loading && !available) {
                loading = false;
                if (loadCallback != null) {
                    loadCallback.onAdLoadFailed(AdNetworkType.IRONSOURCE.getName() + "_r_" + zoneId, "IronsourceRewardVideoAdapter failed ");
                }
            }
        }

        @Override
        public void onRewardedVideoAdRewarded(String instanceId, pz iss) {
        }

        @Override
        public void onRewardedVideoAdShowFailed(String instanceId, pi error) {
            if(IronSourceCallbackHolder.getCallback() != null){
                IronSourceCallbackHolder.getCallback().onAdShowFailed("Ironsource Video callback with " + error.b());
            }
        }

        /**
         * Invoked when the video ad was clicked.
         */
        @Override
        public void onRewardedVideoAdClicked(String instanceId, pz iss) {
            if(IronSourceCallbackHolder.getCallback() != null){
                IronSourceCallbackHolder.getCallback().onAdClicked();
            }
        }
    };
}
