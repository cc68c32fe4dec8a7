package com.up.ads.unity;

import android.app.Activity;

import com.up.ads.tool.Logger2;

import java.lang.ref.WeakReference;

/**
 * What each kind of the game's ads keeps: the game's activity, the callback its events go to, and whether the app
 * has the focus. The ads themselves come from the load pipeline; until one is ready, a show only logs.
 */
public abstract class GameAdManager {
    protected WeakReference<Activity> activity;
    protected ProxyCallback callback;
    protected boolean focused = true;

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void setCallback(ProxyCallback callback) {
        this.callback = callback;
    }

    public void onApplicationFocus(boolean focused) {
        this.focused = focused;
    }

    protected void noAd(String what) {
        Logger2.info(getClass().getSimpleName() + ": no ad ready for " + what);
    }
}
