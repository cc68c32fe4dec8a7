/*
 * Lazily created singleton holding mutable settings for one ad configuration: identifiers, an
 * enable flag, timestamps, adapter and icon lists, per-type show delays and a retry delay
 * schedule. getTimeout maps a retry step onto timeoutSteps, clamping steps past the end to the
 * last entry. getShowDelay returns delays that setShowDelay stored in milliseconds. Apart from the
 * singleton field and showDelays, the fields are plain and unsynchronized.
 */
package com.up.ads.placement.request;

import com.up.ads.adapter.model.AdType;
import com.up.ads.adapter.model.AdapterConfig;
import com.up.ads.wrapper.icon.IconAd;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdConfig {
    /**
     * Being volatile lets the double-checked getInstance publish a fully built object to other
     * threads.
     */
    private static volatile AdConfig instance;
    
    private String placementId;
    
    private String adType;
    private String adUnitId;
    private String extraParams;
    private String adId;
    private String adNetwork;
    /**
     * Until setTimeoutSteps is called every step reads a default array element, which is 0.
     */
    private long[] timeoutSteps = new long[1000];
    /**
     * Values are stored already converted to milliseconds.
     */
    private Map<AdType, Long> showDelays = new ConcurrentHashMap<>();
    private int loadCount;
    private int maxRetry;
    
    /**
     * setAdapters and setIconAds replace these lists by reference, and the getters return the same
     * list objects.
     */
    private ArrayList<AdapterConfig> adapters = new ArrayList<>();
    private ArrayList<IconAd> iconAds = new ArrayList<>();

    private long lastRequestTime;

    private long lastShowTime;

    private boolean enabled;

    private long lastLoadTime;

    private long showTime;

    private long loadTimeout;

    public static AdConfig getInstance() {
        if(instance == null) {
            synchronized (AdConfig.class) {
                if(instance == null) {
                    instance = new AdConfig();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public long getLastLoadTime() {
        return lastLoadTime;
    }

    public void setLastLoadTime(long lastLoadTime) {
        this.lastLoadTime = lastLoadTime;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public long getLoadTimeout() {
        return loadTimeout;
    }

    public void setLoadTimeout(long loadTimeout) {
        this.loadTimeout = loadTimeout;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public long getLastRequestTime() {
        return lastRequestTime;
    }

    public void setLastRequestTime(long lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdNetwork(String adNetwork) {
        this.adNetwork = adNetwork;
    }
    
    public void setTimeoutSteps(long[] timeouts) {
        this.timeoutSteps = timeouts;
    }

    /**
     * With steps {5000, 10000, 30000}, step 0 gives 5000, step 1 gives 10000 and step 7 gives
     * 30000, since the index is min(7, 2). A null or empty array gives 300,000 ms.
     */
    public long getTimeout(int step) {
        long timeout = 5*60*1000;
        if(timeoutSteps != null && timeoutSteps.length > 0) {
            int end = timeoutSteps.length - 1;
            timeout = timeoutSteps[Math.min(step, end)];
        }

        return timeout;
    }

    /** How many times a failed ad is loaded again, after the delays of getTimeout(0), getTimeout(1), … */
    public int getMaxRetry() {
        return maxRetry;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public int getLoadCount() {
        return loadCount;
    }

    public void setLoadCount(int count) {
        this.loadCount = count;
    }
    
    public void setShowDelay(AdType type, Long delay) {
        // The delay is given in seconds and stored in milliseconds, so 3 becomes 3000.
        showDelays.put(type, delay * 1000);
    }
    
    /**
     * A type that never had a delay set gets 0.
     */
    public long getShowDelay(AdType type) {
        if(showDelays != null) {
            Long delay = showDelays.get(type);
            if(delay != null) {
                return delay;
            }
        }
        return 0;
    }

    public void setAdapters(ArrayList<AdapterConfig> adapters) {
        this.adapters = adapters;
    }

    public ArrayList<AdapterConfig> getAdapters() {
        return adapters;
    }

    public void setIconAds(ArrayList<IconAd> iconAds) {
        this.iconAds = iconAds;
    }

    public ArrayList<IconAd> getIconAds() {
        return iconAds;
    }
}
