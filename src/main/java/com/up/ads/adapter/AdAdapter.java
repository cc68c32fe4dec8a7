package com.up.ads.adapter;

import com.up.ads.adapter.model.AdInfo;
import com.up.ads.placement.manager.AdLoadCallback;

/**
 * One network's ad as the load pipeline holds it: loaded for an AdInfo, kept while ready, shown once.
 */
public abstract class AdAdapter {
    protected AdInfo adInfo;
    protected long loadStartTime;
    private long loadTime;
    private long loadedTime;
    private boolean destroyed;
    private int takeSource;
    private AuctionCallback auctionCallback;

    public abstract boolean isReady();

    public abstract void load(AdLoadCallback callback);

    public abstract void show();

    public abstract void destroy();

    public abstract void recycleForPreload();

    public abstract void restoreForPreload();

    /** The network's name. */
    public abstract String getType();

    public String getName() {
        return getType();
    }

    /** Ends a load that was marked as started: its time is kept as the load time. */
    public void finishLoading() {
        // Only a load marked as started counts. Resetting the start means a second call keeps the
        // first time. Example: started at 1000 ms and finished at 1350 ms gives a load time of
        // 350.
        if (loadStartTime > 0) {
            loadTime = System.currentTimeMillis() - loadStartTime;
            loadStartTime = 0;
        }
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setLoadedTime(long loadedTime) {
        this.loadedTime = loadedTime;
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    /** Which rule took the ad for a show: 1 auction, 2 platform, 3 config order, 4 ranking. */
    public void setTakeSource(int takeSource) {
        this.takeSource = takeSource;
    }

    public String getRequestId() {
        // Null until an AdInfo is set.
        return adInfo == null ? null : adInfo.getRequestId();
    }

    public boolean isAuctionSupported() {
        // False unless a subclass overrides it.
        return false;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public void setAuctionCallback(AuctionCallback auctionCallback) {
        this.auctionCallback = auctionCallback;
    }
}
