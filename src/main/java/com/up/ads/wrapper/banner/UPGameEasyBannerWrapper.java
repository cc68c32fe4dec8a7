package com.up.ads.wrapper.banner;

import android.app.Activity;

import com.up.ads.tool.Logger;
import com.up.ads.unity.ProxyCallback;

import java.lang.ref.WeakReference;

/**
 * The game's banners at the top (position 0) and bottom (1), from the config's banner placements. No banner network is
 * in this build, so the config has no banner placement: a banner never loads, and hiding or removing one finds none.
 */
public class UPGameEasyBannerWrapper {
    public static final String Function_Banner_DidLoadFail = "banner_didloadfail";
    private static final UPGameEasyBannerWrapper instance = new UPGameEasyBannerWrapper();
    /**
     * Set by onApplicationFocus; nothing in this class reads it.
     */
    public boolean isAppFocus;
    private WeakReference<Activity> activity;
    private ProxyCallback callback;
    /**
     * Only logged; no banner is placed with it.
     */
    private int topPadding;

    public static UPGameEasyBannerWrapper getInstance() {
        return instance;
    }

    public void setGameActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void setPolyProxyCallback(ProxyCallback callback) {
        this.callback = callback;
    }

    public void onApplicationFocus(boolean focus) {
        isAppFocus = focus;
    }

    /** The banner placement for the key fails to load: the game hears of it. */
    public void showBanner(String key, int position) {
        // Any position other than 0 is logged as the bottom.
        Logger.info("no banner placement " + key + " for the " + (position == 0 ? "top, " + topPadding + " px down" : "bottom"));
        if (callback != null) {
            // Before setPolyProxyCallback the failure reaches no one.
            callback.onEvent(Function_Banner_DidLoadFail, key, "");
        }
    }

    public void hideBanner(int position) {
        Logger.info("no banner shown at " + position);
    }

    /** How far below the top of the screen a top banner shows. */
    public void setTopBannerTopPadding(int padding) {
        topPadding = padding;
    }

    public void removeBanner(String key) {
        Logger.info("no banner shown for " + key);
    }
}
