/*
 * Builds one analytics event through chained setters and only writes it to logcat.
 */
package com.up.ads.tool;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One analytics event, built up and then logged (tag "UpTracking", as "key {params}").
 */
public class TrackingHelper {
    private String key;
    private final Map<String, String> params = new HashMap<>();

    public static TrackingHelper build() {
        return new TrackingHelper();
    }

    public TrackingHelper setKey(String key) {
        this.key = key;
        return this;
    }

    /**
     * Later params overwrite earlier ones with the same key; null is ignored.
     */
    public TrackingHelper addParams(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public void log() {
        // Copying into a TreeMap prints the params sorted by key, for example "k {a=1, b=2}".
        Log.i("UpTracking", key + " " + new TreeMap<>(params));
    }
}
