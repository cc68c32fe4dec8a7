package com.up.ads.adapter.model;

import android.content.Context;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.tool.Logger;

/**
 * Creates an adapter from the name the placement config gives, through the adapter class's own
 * {@code create(Context)}; reward video adapters live in adapter.reward, interstitial ones in
 * adapter.interstitial.networks.
 */
public class AdAdapterFactory {
    private final String adapterPackage;

    private AdAdapterFactory(String adapterPackage) {
        this.adapterPackage = adapterPackage;
    }

    /**
     * A new factory is made on each call. Any type but REWARDVIDEO, null included, picks the
     * interstitial package.
     */
    public static AdAdapterFactory getInstance(AdType type) {
        return new AdAdapterFactory(type == AdType.REWARDVIDEO ? "com.up.ads.adapter.reward."
                : "com.up.ads.adapter.interstitial.networks.");
    }

    /** The new adapter, or null when there is no such adapter or it can't work with this context. */
    public AdAdapter createAdapter(Context context, String name) {
        try {
            // create must be static, since it is invoked with no instance. The reward package plus
            // the name "X" gives the class com.up.ads.adapter.reward.X.
            return (AdAdapter) Class.forName(adapterPackage + name).getMethod("create", Context.class).invoke(null, context);
        } catch (Exception e) {
            Logger.error("no adapter " + name + ": " + e);
            return null;
        }
    }
}
