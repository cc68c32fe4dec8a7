package com.up.ads.placement.core;

import com.up.ads.tool.Logger2;

/**
 * The ad adapters the placements load through.
 */
public class AdapterRegistry {
    private static final AdapterRegistry instance = new AdapterRegistry();

    public static AdapterRegistry getInstance() {
        return instance;
    }

    public void onApplicationFocused() {
    }

    public void loadAdsByManual() {
        Logger2.info("no ad adapters to load");
    }
}
