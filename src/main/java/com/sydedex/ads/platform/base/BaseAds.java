package com.sydedex.ads.platform.base;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.listener.IAdsListener;

/**
 * An ad platform: banner, interstitial, reward video and full-screen video. The banner lies in mRootView, a layer
 * over the whole activity in which its gravity puts it at the top or the bottom.
 */
public abstract class BaseAds {
    /**
     * Static, so all platforms share one context. The banner layer is added only when that context
     * is an Activity.
     */
    protected static Context sContext;
    protected LinearLayout mRootView;
    protected int mWidth;
    protected int mHeight;

    public abstract void init(Context context, String appId, String appSecret, String appName);

    /** Keeps the banner's size and puts the banner layer on the activity, once. */
    public void loadBanner(String hippoAdsId, String adId, int width, int height, IAdsListener listener) {
        // The size is kept on every call, before the layer check, so it is set even when no layer
        // can be added.
        mWidth = width;
        mHeight = height;
        // Adds the layer on the first call only. Later calls reuse it, even if sContext has become
        // another activity.
        if (mRootView == null && sContext instanceof Activity) {
            mRootView = new LinearLayout(sContext);
            ((Activity) sContext).addContentView(mRootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public abstract void loadInterstitial(String hippoAdsId, String adId, IAdsListener listener);

    public abstract void loadRewardVideo(String hippoAdsId, String adId, IAdsListener listener);

    public abstract void loadFullScreenVideo(String hippoAdsId, String adId, IAdsListener listener);

    public abstract void showBanner(Activity activity, String hippoAdsId, String adId, BannerPosition position,
                                    IAdsListener listener);

    public abstract void hideBanner();

    public abstract void showInterstitial(Activity activity, String hippoAdsId, String adId, IAdsListener listener);

    public abstract void showRewardVideo(Activity activity, String hippoAdsId, String adId, IAdsListener listener);

    public abstract void showFullScreenVideo(Activity activity, String hippoAdsId, String adId, IAdsListener listener);

    /**
     * Asked with a platform ad unit id, not a hippo ad id.
     */
    public abstract boolean isLoaded(String adId);
}
