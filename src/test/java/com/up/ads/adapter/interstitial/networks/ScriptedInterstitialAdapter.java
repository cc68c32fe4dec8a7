package com.up.ads.adapter.interstitial.networks;

import android.content.Context;

import com.up.ads.placement.manager.AdLoadCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A network whose ad unit names the answer to a load: "ok" loads, "fail" fails, "once" fails the first time and then
 * never answers, any other never answers.
 */
public class ScriptedInterstitialAdapter extends InterstitialAdapter {
    /**
     * Shared by every instance and never cleared here, so the "once" rule counts earlier loads of
     * a unit made by any adapter.
     */
    public static final List<String> loads = Collections.synchronizedList(new ArrayList<String>());
    private boolean loaded;

    public static ScriptedInterstitialAdapter create(Context context) {
        return new ScriptedInterstitialAdapter();
    }

    @Override public String getType() { return request.platformName; }
    @Override public boolean isReady() { return loaded; }
    @Override public void show() { loaded = false; }
    @Override public void destroy() { }
    @Override public void recycleForPreload() { }
    @Override public void restoreForPreload() { }

    @Override
    public void load(AdLoadCallback callback) {
        // Recorded before the checks below, so a frequency of 1 means this is the unit's first
        // load.
        loads.add(request.adUnitId);
        if (request.adUnitId.startsWith("ok")) {
            loaded = true;
            callback.onLoaded(request.getTag());
        } else if (request.adUnitId.startsWith("fail")
                || request.adUnitId.startsWith("once") && Collections.frequency(loads, request.adUnitId) == 1) {
            callback.onError(request.getTag(), "no fill");
        }
    }
}
