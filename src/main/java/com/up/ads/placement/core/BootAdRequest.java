package com.up.ads.placement.core;

import com.up.ads.adapter.model.AdType;

import org.json.JSONObject;

/**
 * A placement loaded as the app starts, without the staggered load delays.
 */
public class BootAdRequest extends AdRequest {
    public BootAdRequest(AdType adType, JSONObject json) {
        super(adType, json);
    }

    /**
     * Marks the requests of this placement as "boot".
     */
    public String getRequestType() {
        return "boot";
    }
}
