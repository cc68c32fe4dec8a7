package com.sydedex.ads.platform.base;

import android.content.Context;

import java.util.Map;

/**
 * An analytics tracker that HippoReport sends the game's events to.
 */
public abstract class BaseAnalytics {
    public abstract void init(Context context, String appId, String appName, String channel);

    /**
     * HippoReport's shorter form sends an empty map here, not null.
     */
    public abstract void sendCustomEvent(Context context, String event, Map<String, String> params);
}
