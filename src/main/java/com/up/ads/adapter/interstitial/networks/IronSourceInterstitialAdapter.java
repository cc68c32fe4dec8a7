/*
 * Connects IronSource demand-only interstitials to the adapter contract, using an instance id from
 * the request that defaults to "0". A load while not yet initialized or not ready applies the
 * privacy flag and registers ironListener. On the first such load in the process it also
 * initializes with the app key, and it then calls IronSource with the instance id. ironListener
 * reports load results to the stored load callback, with tags of the form request.prefix + "_i_" +
 * instanceId. It sends shown, closed, show-failed and clicked events to the callback held in
 * IronSourceCallbackHolder, which setAdCallback fills and destroy clears.
 */
package com.up.ads.adapter.interstitial.networks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.up.ads.adapter.IronSourceAdCallback;
import com.up.ads.adapter.IronSourceCallbackHolder;
import com.up.ads.adapter.type.AdNetworkType;
import com.up.ads.availability.AdAvailabilityChecker;
import com.up.ads.placement.manager.AdLoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;

import unnamed.pi;
import unnamed.ql;

public class IronSourceInterstitialAdapter extends InterstitialAdapter{

    /**
     * Static, so the app-key initialization runs once per process for all adapters of this type;
     * later adapters skip it even if their appKey differs.
     */
    private static boolean initialized = false;
    private Activity activity;
    private String instanceId; // default 0
    private AdLoadCallback loadCallback;

    public static IronSourceInterstitialAdapter create(Context context) {
        // A context that is not an Activity yields null, so callers must handle a missing adapter.
        if(!(context instanceof Activity)) return null;
        return new IronSourceInterstitialAdapter(context);
    }

    private IronSourceInterstitialAdapter(Context context) {
        this.activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetworkType.IRONSOURCE.getName();
    }

    @Override
    public void load(AdLoadCallback callback) {
        if(request == null || TextUtils.isEmpty(request.appKey)) return;

        // A null or empty instanceId becomes "0", giving tags such as prefix + "_i_0".
        instanceId = TextUtils.isEmpty(request.instanceId) ? "0" : request.instanceId;
        loadCallback = callback;
        // Taken when not yet initialized or not ready; the listener is registered again on every
        // load that takes this path.
        if(!initialized || !isReady()) {
            IronSource.a(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));

            IronSource.setISDemandOnlyInterstitialListener(ironListener);

            if(!initialized) {
                IronSource.a(activity, request.appKey
                        , IronSource.a.INTERSTITIAL);
                initialized = true;
            }
            IronSource.d(instanceId);
        } else {
            // Initialized and already ready: success is reported at once, in the same tag format
            // the listener uses. For example, prefix "p" and instance "0" give "p_i_0".
            if(callback != null) {
                callback.onAdLoaded(request.prefix + "_i_" + instanceId);
            }
        }

    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public boolean isReady() {
        return IronSource.f(instanceId) && AdAvailabilityChecker.isIronSourceAvailable();
    }

    @Override
    public void show() {
        if(isReady()) {
            prepareShow();
            IronSource.e(instanceId);
        }
    }

    /**
     * Show events go through the shared IronSourceCallbackHolder instead of the adCallback field,
     * so the adapter that calls this last receives them.
     */
    @Override
    public void setAdCallback(IronSourceAdCallback callback) {
        IronSourceCallbackHolder.setCallback(callback);
    }

    /**
     * Each event builds its tag from the instanceId argument it receives, not from the field.
     */
    ql ironListener = new ql() {
        @Override
        public void onInterstitialAdReady(String instanceId) {
            if(loadCallback != null) {
                loadCallback.onAdLoaded(request.prefix + "_i_" + instanceId);
            }
        }

        @Override
        public void onInterstitialAdLoadFailed(String instanceId, pi error) {
            if(loadCallback != null) {
                loadCallback.onAdLoadFailed(request.prefix + "_i_" + instanceId, "IronsourceInterstitialAdapter failed with message: " + error.b());
            }
        }

        @Override
        public void onInterstitialAdOpened(String instanceId) {
            if(IronSourceCallbackHolder.getCallback() != null) {
                IronSourceCallbackHolder.getCallback().onAdShown();
            }
        }

        @Override
        public void onInterstitialAdClosed(String instanceId) {
            if(IronSourceCallbackHolder.getCallback() != null) {
                IronSourceCallbackHolder.getCallback().onAdClosed();
            }
        }

        @Override
        public void onInterstitialAdShowSucceeded(String instanceId) {

        }

        @Override
        public void onInterstitialAdShowFailed(String instanceId, pi error) {
            if(IronSourceCallbackHolder.getCallback() != null) {
                IronSourceCallbackHolder.getCallback().onAdShowFailed("Ironsource Interstitial callback with " + error.b());
            }
        }

        @Override
        public void onInterstitialAdClicked(String instanceId) {
            if(IronSourceCallbackHolder.getCallback() != null) {
                IronSourceCallbackHolder.getCallback().onAdClicked();
            }
        }


    };

    @Override
    public void destroy() {
        // Only the shared holder is cleared; the listener registration and the initialized flag
        // stay as they are.
        IronSourceCallbackHolder.setCallback(null);
    }
}
