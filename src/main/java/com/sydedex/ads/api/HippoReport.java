/*
 * Fans each custom event out to every tracker in the shared static list; with an empty list
 * nothing is sent.
 */
package com.sydedex.ads.api;

import android.content.Context;

import com.sydedex.ads.platform.base.BaseAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends each event to every started analytics tracker.
 */
public class HippoReport {
    /**
     * Copy-on-write, so trackers can be added while an event is being sent without disturbing the
     * loop.
     */
    public static final List<BaseAnalytics> sAnalytics = new CopyOnWriteArrayList<>();

    public static void sendCustomEvent(Context context, String event) {
        sendCustomEvent(context, event, new HashMap<String, String>());
    }

    public static void sendCustomEvent(Context context, String event, Map<String, String> params) {
        for (BaseAnalytics analytics : sAnalytics) {
            analytics.sendCustomEvent(context, event, params);
        }
    }
}
