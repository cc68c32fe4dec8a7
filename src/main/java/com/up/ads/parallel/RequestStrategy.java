package com.up.ads.parallel;

import android.content.Context;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.placement.core.AdRequest;

import java.util.HashSet;

/**
 * How a placement's ads are loaded and taken for a show.
 */
public interface RequestStrategy {
    void setConfig(AdRequest config);

    HashSet getReadyPlatformIds();

    void load(Context context);

    void preload(Context context);

    /**
     * UPPlacementAd passes a null platform name and forceFill true.
     */
    AdAdapter takeAdapter(Context context, String platformName, boolean forceFill);

    /**
     * Called when a shown ad closes, before preload.
     */
    void releaseAdapter(AdAdapter adapter, String requestId);
}
