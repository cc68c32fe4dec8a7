package com.up.ads.unity;

import android.app.Activity;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.IronSourceAdCallback;
import com.up.ads.adapter.model.AdInfo;
import com.up.ads.common.util.AdReportTracker;
import com.up.ads.placement.manager.AdLoadCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * What each kind of the game's ads keeps: the game's activity, the callback its events go to, and whether the app
 * has the focus; and how an ad's events reach the game, with the point as their value.
 */
public abstract class GameAdManager {
    /**
     * Weak, so a destroyed activity can be collected; get() may then give null.
     */
    protected WeakReference<Activity> activity;
    protected ProxyCallback callback;
    /**
     * Starts true; nothing in this class reads it.
     */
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

    protected void send(String event, String point, String adapterName) {
        // Events before setCallback are dropped.
        if (callback != null) {
            callback.onEvent(event, point, adapterName);
        }
    }

    /** Reports what the game tells of its ads: the event with its parameters given as name, value, name, value, … */
    protected void report(String event, String... params) {
        Map<String, String> values = new HashMap<>();
        // A last name without a value is dropped: ("a", "1", "b") gives {a=1}. A repeated name
        // keeps its last value.
        for (int i = 0; i + 1 < params.length; i += 2) {
            values.put(params[i], params[i + 1]);
        }
        AdReportTracker.getInstance().event(event).params(values).report(true);
    }

    /** Sends the shown, clicked, rewarded and closed events (in that order in names) of the ad shown for the point. */
    protected IronSourceAdCallback showEvents(final String point, final AdAdapter adapter, final String... names) {
        // names needs four entries; a null entry is sent as a null event.
        return new IronSourceAdCallback() {
            @Override
            public void onAdDisplayed() {
                // Both onAdDisplayed and onAdShown send the shown event, so a network calling both
                // makes the game hear it twice.
                send(names[0], point, adapter.getName());
            }

            @Override
            public void onAdShown() {
                send(names[0], point, adapter.getName());
            }

            @Override
            public void onAdClicked() {
                send(names[1], point, adapter.getName());
            }

            @Override
            public void onAdRewarded() {
                send(names[2], point, adapter.getName());
            }

            @Override
            public void onAdClosed() {
                send(names[3], point, adapter.getName());
            }
        };
    }

    /** Sends the loaded and the failed event of each load for the point. */
    protected AdLoadCallback<AdInfo> loadEvents(final String point, final String loaded, final String failed) {
        return new AdLoadCallback<AdInfo>() {
            @Override
            public void onLoaded(AdInfo info) {
                // The loaded ad's adapterName goes to the game as the adapter.
                send(loaded, point, info.adapterName);
            }

            @Override
            public void onError(AdInfo info, String message) {
                send(failed, point, info.adapterName);
            }

            @Override
            public void onRevenue(AdInfo info, double revenue) {
            }
        };
    }
}
