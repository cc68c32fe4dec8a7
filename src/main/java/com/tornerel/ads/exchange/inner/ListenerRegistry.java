/*
 * Keeps one process-wide map from an ad's key to its listener. Callers put into the public map
 * directly and drop entries through remove.
 */
package com.tornerel.ads.exchange.inner;

import com.tornerel.ads.exchange.ExchangeAdListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The listener of each shown ad, under the ad's creative body.
 */
public class ListenerRegistry {
    /**
     * Created once, when the class loads, and shared by all callers.
     */
    private static final ListenerRegistry instance = new ListenerRegistry();
    /**
     * A concurrent map, so listeners can be added and removed from different threads.
     */
    public final Map<String, ExchangeAdListener> listeners = new ConcurrentHashMap<>();

    public static ListenerRegistry getInstance() {
        return instance;
    }

    public void remove(String key) {
        // ConcurrentHashMap rejects null keys, so a null key is ignored here rather than throwing.
        if (key != null) {
            listeners.remove(key);
        }
    }
}
