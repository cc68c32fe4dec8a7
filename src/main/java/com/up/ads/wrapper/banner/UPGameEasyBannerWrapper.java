package com.up.ads.wrapper.banner;

import android.app.Activity;

import com.up.ads.tool.Logger2;
import com.up.ads.unity.ProxyCallback;

import java.lang.ref.WeakReference;

/**
 * The game's banners at the top (position 0) and bottom (1).
 */
public class UPGameEasyBannerWrapper {
    private static final UPGameEasyBannerWrapper instance = new UPGameEasyBannerWrapper();
    public boolean isAppFocus;
    private WeakReference<Activity> activity;
    private ProxyCallback callback;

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

    public void showBanner(String key, int position) {
        Logger2.info("no banner ready for " + key);
    }

    public void hideBanner(int position) {
    }

    public void setTopBannerTopPadding(int padding) {
    }

    public void removeBanner(String key) {
    }
}
