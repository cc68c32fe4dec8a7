package com.tornerel.ads.exchange.inner.interstitial.html;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The loaded HTML ads, under the hash of their HTML.
 */
public class HtmlAdCache {
    private static final HtmlAdCache instance = new HtmlAdCache();
    /**
     * Concurrent map, so views may be added and looked up from different threads.
     */
    public final Map<Integer, HtmlAdView> adViews = new ConcurrentHashMap<>();

    public static HtmlAdCache getInstance() {
        return instance;
    }
}
