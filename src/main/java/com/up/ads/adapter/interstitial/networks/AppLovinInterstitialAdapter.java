/*
 * Loads and shows AppLovin interstitials. load passes the privacy consent to AppLovin and gets an
 * SDK instance from the request's sdkKey, or from the key retrieved from the context when sdkKey
 * is empty. It creates the display dialog once, then requests an ad for the request's zone or,
 * without a zone, for the generic interstitial size. The received ad stays in loadedAd until show
 * renders it through the dialog. The dialog's display and click listeners forward shown, closed
 * and clicked events to adCallback, and destroy detaches both listeners and drops the dialog and
 * the ad.
 */
package com.up.ads.adapter.interstitial.networks;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.up.ads.adapter.type.AdNetworkType;
import com.up.ads.availability.AdAvailabilityChecker;
import com.up.ads.placement.manager.AdLoadCallback;
import com.up.ads.tool.AccessPrivacyInfoManager;

public class AppLovinInterstitialAdapter extends InterstitialAdapter{

    /**
     * Context from creation, used for the consent check, the SDK lookup and creating the dialog.
     */
    private Context context;
    private AppLovinInterstitialAdDialog adDialog;
    /**
     * Ad delivered by the last accepted load. It is non-null only from a received ad until the
     * next show or destroy.
     */
    private AppLovinAd loadedAd;
    private AdLoadCallback loadCallback;
    /**
     * Zone of the latest load, compared against the zone of each ad the zone listener receives.
     */
    private String zoneId;

    public static AppLovinInterstitialAdapter create(Context context) {
        return new AppLovinInterstitialAdapter(context);
    }

    private AppLovinInterstitialAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getType() {
        return AdNetworkType.APPLOVIN.getName();
    }

    @Override
    public void load(AdLoadCallback loadCallback) {
        if(request == null) return;;
        this.loadCallback = loadCallback;
        // Consent is read again from AccessPrivacyInfoManager on every load and handed to AppLovin
        // before the SDK instance is obtained.
        AppLovinPrivacySettings.setHasUserConsent(AccessPrivacyInfoManager.isPrivacyInfoAccepted(context), context);

        AppLovinSdk sdk = null;
        if(sdk == null) {
            String key = request.sdkKey;
            // A null or empty sdkKey falls back to AppLovinSdkUtils.retrieveSdkKey(context).
            sdk = AppLovinSdk.getInstance((TextUtils.isEmpty(key) ?
                    AppLovinSdkUtils.retrieveSdkKey(context) : key), new AppLovinSdkSettings(), context);
        }

        // Without an SDK, a load failure is reported with the request tag and neither the dialog
        // nor the ad service is touched.
        if ( sdk == null ){
            if(this.loadCallback != null) {
                this.loadCallback.onAdLoadFailed(request.getTag(), "ApplovinInterstitialAdapter failed  with message: sdk is null");
            }
            return;
        }

        // Create dialog
        if(adDialog == null) {
            adDialog = AppLovinInterstitialAd.create(sdk, context);
            adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    if(adCallback != null) {
                        adCallback.onAdShown();
                    }
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    if(adCallback != null) {
                        adCallback.onAdClosed();
                    }
                }
            });
            adDialog.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    if(adCallback != null) {
                        adCallback.onAdClicked();
                    }
                }
            });
        }

        zoneId = request.zoneId;
        // An empty or null zone id loads the next generic interstitial-size ad; otherwise the ad
        // service is asked for an ad of that zone.
        if(TextUtils.isEmpty(zoneId)) {
            sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd adEntity) {
                    loadedAd = adEntity;
                    if(AppLovinInterstitialAdapter.this.loadCallback != null) {
                        AppLovinInterstitialAdapter.this.loadCallback.onAdLoaded(request.getTag());
                    }
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    if(AppLovinInterstitialAdapter.this.loadCallback != null) {
                        AppLovinInterstitialAdapter.this.loadCallback.onAdLoadFailed(request.getTag(), "ApplovinInterstitialAdapter failed  with code: " + errorCode);
                    }
                }
            });
        } else {
            sdk.getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd adEntity) {
                    // zoneId is read from the field when the ad arrives, so an ad whose zone
                    // differs from the latest request's zone is dropped, and the load callback
                    // gets neither success nor failure for it.
                    if(!TextUtils.isEmpty(zoneId) && adEntity.getZoneId().equals(zoneId)) {
                        loadedAd = adEntity;
                        if(AppLovinInterstitialAdapter.this.loadCallback != null) {
                            AppLovinInterstitialAdapter.this.loadCallback.onAdLoaded(request.getTag());
                        }
                    }
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    if(AppLovinInterstitialAdapter.this.loadCallback != null) {
                        AppLovinInterstitialAdapter.this.loadCallback.onAdLoadFailed(request.getTag(), "ApplovinInterstitialAdapter failed  with code: " + errorCode);
                    }
                }
            });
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
        // Ready needs the dialog, a received ad that has not yet been shown, and the network's
        // availability flag.
        return adDialog != null && loadedAd != null && AdAvailabilityChecker.isAppLovinAvailable();
    }

    @Override
    public void show() {
        if(isReady()) {
            prepareShow();
            // loadedAd is cleared once shown, so the used ad is not ready again before a new load.
            adDialog.showAndRender(loadedAd);
            loadedAd = null;
        }
    }

    @Override
    public void destroy() {
        // Both listeners are cleared before the reference is dropped, so the dialog keeps no
        // listener that reaches adCallback.
        if(adDialog != null) {
            adDialog.setAdClickListener(null);
            adDialog.setAdDisplayListener(null);
            adDialog = null;
        }
        loadedAd = null;
    }
}
