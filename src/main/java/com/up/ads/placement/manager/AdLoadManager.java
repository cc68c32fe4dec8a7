/*
 * Process-wide loader that tracks each ad adapter by ad ID through three maps: cachedAds holds
 * every adapter created here, loadingAds those with a load in flight, and loadedAds those ready to
 * show. putAdToLoad first answers from a ready loaded, loading or cached adapter, and otherwise
 * creates one through AdAdapterFactory, starts its load and arms a 60-second watchdog. The
 * adapter's load callback moves it between maps and reports stat events. It then passes the
 * result, on AdThreadExecutor, to every callback registered for that ID.
 */
package com.up.ads.placement.manager;

import android.content.Context;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.model.AdAdapterFactory;
import com.up.ads.adapter.model.AdInfo;
import com.up.ads.adapter.model.AdType;
import com.up.ads.adapter.reward.BaseRewardAdapter;
import com.up.ads.common.constant.AdReportEncoding;
import com.up.ads.common.util.AdReportTracker;
import com.up.ads.common.util.AdThreadExecutor;
import com.up.ads.report.DebugConfig;
import com.up.ads.tool.Logger;
import com.up.ads.placement.core.AdRequest;
import com.up.ads.placement.core.AdapterRegistry;
import com.up.ads.constants.AdReportKeys;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdLoadManager {

    /**
     * Entries can stop being ready after they are stored, so isReady() is checked again before one
     * is reused.
     */
    private Map<String, AdAdapter> loadedAds = new ConcurrentHashMap<>();
    private Map<String, AdAdapter> loadingAds = new ConcurrentHashMap<>(); //已经处于load方法的广告，避免多次load
    /**
     * Nothing in this class removes entries, so a later load of the same ID reuses the same
     * adapter object.
     */
    private Map<String, AdAdapter> cachedAds = new ConcurrentHashMap<>();
    /**
     * Holds the pending watchdog for each ad ID so that a newer load can cancel the older one.
     */
    private Map<String, Runnable> timeouts = new ConcurrentHashMap<>();

    /**
     * Latest AdInfo per ID. The fan-out callbacks are given this one, not the AdInfo that was
     * captured when the load started.
     */
    private Map<String, AdInfo> adInfos = new ConcurrentHashMap<>();
    /**
     * Marks IDs whose most recent load failed, so repeated failures report the fail event once,
     * until a success clears the mark.
     */
    private Map<String, String> failedIds = new ConcurrentHashMap<>();

    /**
     * Every listener registered for an ID gets the adapter's results, not only the caller that
     * started the load.
     */
    private Map<String, CopyOnWriteArrayList<AdLoadCallback>> callbacks = new ConcurrentHashMap<>();

    private static AdLoadManager instance;

    /**
     * Created lazily under the class lock, with a second null check so that only one instance is
     * built.
     */
    public static AdLoadManager getInstance() {
        
        if(instance == null) {
            synchronized(AdLoadManager.class) {
                if(instance == null) {
                    instance = new AdLoadManager();
                }
            }
        }
        return instance;
    }

    public void putAdToLoad(final Context context, final AdRequest adRequest, final AdInfo adInfo, final AdLoadCallback callback) {
        
        try {
            final String adId = adInfo.getId();
            // Registered first so that this caller also receives the async result when a load for
            // the ID is already in flight.
            addCallback(adId, callback);
            adInfos.put(adId, adInfo);

            // A ready loaded adapter answers at once, synchronously. One that is no longer ready
            // is dropped and the request goes on down the chain.
            synchronized(loadedAds) {
                if(loadedAds.containsKey(adId)) {
                    AdAdapter existAdapter = loadedAds.get(adId);
                    if(existAdapter != null && existAdapter.isReady()) {
                        if(existAdapter instanceof BaseRewardAdapter) {
                            ((BaseRewardAdapter) existAdapter).onCacheHit();
                        }
                        callback.onLoaded(adInfo);
                        if(DebugConfig.isDebugEnabled()) {
                            Logger.success(adRequest.getAdType() == AdType.REWARDVIDEO, adRequest.getPlacementId(), adInfo.adUnitId, adId + " is exist in loaded adapter list, it is valid.", existAdapter.getName());
                        }
                        return;
                    } else {
                        loadedAds.remove(adId);
                    }
                }
            }

            //已有广告实例，且正在加载广告,不再请求
            synchronized(loadingAds) {
            	if(loadingAds.containsKey(adId)) {
            		AdAdapter loadingAdapter = loadingAds.get(adId);
            		// The in-flight adapter may already be ready, so it is promoted to loadedAds
            		// now rather than waiting for its callback.
            		if(loadingAdapter != null && loadingAdapter.isReady()) {
            			loadingAdapter.finishLoading();
                        loadedAds.put(adId, loadingAdapter);
                        loadingAds.remove(adId);
                        if(loadingAdapter instanceof BaseRewardAdapter) {
                            ((BaseRewardAdapter) loadingAdapter).onCacheHit();
                        }
                        callback.onLoaded(adInfo);
                        if(DebugConfig.isDebugEnabled()) {
                            Logger.success(adRequest.getAdType() == AdType.REWARDVIDEO, adRequest.getPlacementId(), adInfo.adUnitId, adId + " is exist in loaded adapter list, it is valid.", loadingAdapter.getName());
                        }
            		} else {
                        if(DebugConfig.isDebugEnabled()) {
                            Logger.info(adRequest.getAdType() == AdType.REWARDVIDEO, adRequest.getPlacementId(), adInfo.adUnitId, adId + " is exist in loading adapter list, don't load again. mLoadingAds size:" + loadingAds.size(), loadingAdapter.getName());
                        }
                    }
            		// Either way there is no second load. A not-ready adapter reports later
            		// through the callbacks registered above, or through the watchdog.
            		return;
            	}
            }
            
            
            AdAdapter tmpAdapter = null;
            // A ready cached adapter is promoted straight away. A cached but not-ready one stays
            // in tmpAdapter, so it skips the factory and is loaded again below.
            synchronized(cachedAds) {
                if(cachedAds.containsKey(adId)) {
                    tmpAdapter = cachedAds.get(adId);
                }
                if(tmpAdapter != null && tmpAdapter.isReady()) {
                    tmpAdapter.finishLoading();
                    loadedAds.put(adId, tmpAdapter);
                    loadingAds.remove(adId);
                    callback.onLoaded(adInfo);
                    if(DebugConfig.isDebugEnabled()) {
                        Logger.success(adRequest.getAdType() == AdType.REWARDVIDEO, adRequest.getPlacementId(), adInfo.adUnitId, adId + " is exist in cached adapter list, so got it soon.", tmpAdapter.getName());
                    }
                    return;
                }
            }

            if(tmpAdapter == null) {
                tmpAdapter = AdAdapterFactory.getInstance(adRequest.getAdType()).createAdapter(UPAdsSdk.getContext(), adInfo.adapterName);

                if(tmpAdapter == null) {
                    // Only this caller hears of the factory failure. Other listeners registered
                    // for the ID are not notified.
                    callback.onError(adInfo, "adapter_factory_return_null");
                    if(DebugConfig.isDebugEnabled()) {
                        Logger.error(adRequest.getAdType() == AdType.REWARDVIDEO, adRequest.getPlacementId(), adInfo.adUnitId,
                                "adapter_factory_return_null, maybe context:" + UPAdsSdk.getContext(), "");
                    }
                    return;
                }

                cachedAds.put(adInfo.getId(), tmpAdapter);
            }

            final AdAdapter adapter_new = tmpAdapter;
            adapter_new.setAdInfo(adInfo);

            // The loading entry and the watchdog are set before load() so that a callback fired
            // inside load() removes the entry instead of having it added afterwards.
            loadingAds.put(adId, adapter_new);
            scheduleTimeout(adId);

            Logger.debug("LoadManager " + adId + ": load开始");
            // Any failure while reporting is swallowed so that it cannot stop the load.
            try {
                HashMap<String, String> reportInfo = new HashMap<>();
                reportInfo.put(AdReportKeys.AD_UNIT_ID, URLEncoder.encode(adInfo.adUnitId, AdReportEncoding.ENCODING));
                reportInfo.put(AdReportKeys.PLACEMENT_ID, adRequest.getPlacementId());
                AdReportTracker.getInstance()
                        .event(buildStatKey(adRequest, AdReportKeys.EVENT_LOAD))
                        .params(reportInfo)
                        .report(false);
            } catch (Throwable e) {
            }

            if(DebugConfig.isDebugEnabled()) {
                Logger.info(adRequest.getAdType() == AdType.REWARDVIDEO, adRequest.getPlacementId(), adInfo.adUnitId, "begin to load ad, the mLoadingAds size:" + loadingAds.size(), adapter_new.getName());
            }
            // The callback keys the maps by the id the adapter reports, but failedIds by the adId
            // captured here.
            adapter_new.load(new AdLoadCallback<String>() {

                @Override
                public void onLoaded(String id) {
                    Logger.info("LoadManager LoadCallback: "+ id + " onLoaded，加载成功");
                    loadingAds.remove(id);
                    // This local shadows the loadedAds field, which is reached through
                    // AdLoadManager.this. Only an adapter found in cachedAds under the reported id
                    // is promoted.
                    AdAdapter loadedAds = cachedAds.get(id);
                    if (loadedAds != null) {

                        loadedAds.finishLoading();

                        loadedAds.setLoadedTime(System.currentTimeMillis());
                        AdLoadManager.this.loadedAds.put(id, loadedAds);
                        // Clearing the mark means the next failure of this ID reports a fail event
                        // again.
                        failedIds.remove(adId);

                        try {
                            HashMap<String, String> reportInfo = new HashMap<>();
                            reportInfo.put(AdReportKeys.AD_UNIT_ID, URLEncoder.encode(adInfo.adUnitId, AdReportEncoding.ENCODING));
                            reportInfo.put(AdReportKeys.PLACEMENT_ID, adRequest.getPlacementId());
                            reportInfo.put(AdReportKeys.ADAPTER_NAME, loadedAds.getName());
                            if(adRequest.getAdType() == AdType.REWARDVIDEO && loadedAds instanceof BaseRewardAdapter) {
                                BaseRewardAdapter rewardAdapter = (BaseRewardAdapter)loadedAds;
                                long loadDelay = rewardAdapter.getLoadTime();
                                reportInfo.put(AdReportKeys.LOAD_TIME, loadDelay+"");
                            }
                            AdReportTracker.getInstance()
                                    .event(buildStatKey(adRequest, AdReportKeys.EVENT_LOAD_SUCCESS))
                                    .params(reportInfo)
                                    .report(false);
                        } catch(Throwable e) {

                        }
                        if(DebugConfig.isDebugEnabled()) {
                            Logger.success(adRequest.getAdType() == AdType.REWARDVIDEO, adRequest.getPlacementId(), adInfo.adUnitId, "load success, callback.onLoaded() will runOnWorkThread after 150 ms.", loadedAds.getName());
                        }

                        // Listeners, including the caller's own callback, are told 150 ms later on
                        // the executor thread, not on the adapter's thread.
                        AdThreadExecutor.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CopyOnWriteArrayList<AdLoadCallback> adCallbacks = callbacks.get(id);
                                    if(adCallbacks != null && !adCallbacks.isEmpty()) {
                                        for(AdLoadCallback cb: adCallbacks) {
                                            cb.onLoaded(adInfos.get(id));
                                        }
                                    }
                                } catch (Throwable e) {
                                    if(DebugConfig.isDebugEnabled()) {
                                        Logger.error(adRequest.getAdType() == AdType.REWARDVIDEO, adRequest.getPlacementId(), adInfo.adUnitId, "after load success, callback.onLoaded() runOnWorkThread exception:" + e, null);
                                    }
                                }
                            }

                        }, 150L);
                    }
                }

                @Override
                public void onError(final String id, final String error) {
                    Logger.error("LoadManager LoadCallback: "+ adId + " onError，加载失败\n失败信息: " + error);
                    
                    loadingAds.remove(id);
                    try {
                        // Reports only the first failure in a run. A second failure in a row,
                        // before any success, sends no event, because the mark stays set.
                        if(!failedIds.containsKey(adId)) {
                            HashMap<String, String> reportInfo = new HashMap<>();
                            reportInfo.put(AdReportKeys.AD_UNIT_ID, URLEncoder.encode(adInfo.adUnitId, AdReportEncoding.ENCODING));
                            reportInfo.put(AdReportKeys.PLACEMENT_ID, adRequest.getPlacementId());

                            AdReportTracker.getInstance()
                                    .event(buildStatKey(adRequest, AdReportKeys.EVENT_LOAD_FAIL))
                                    .params(reportInfo)
                                    .report(false);
                        }
                        failedIds.put(adId, "");
                    } catch(Throwable e) {

                    }
                    if(DebugConfig.isDebugEnabled()) {
                        Logger.error(adRequest.getAdType() == AdType.REWARDVIDEO, adRequest.getPlacementId(), adInfo.adUnitId, "load fail, message: " + error + ", callback.onError() will runOnWorkThread after 150 ms.", null);
                    }
                    // Error fan-out waits 250 ms before running on the executor.
                    AdThreadExecutor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CopyOnWriteArrayList<AdLoadCallback> adCallbacks = callbacks.get(id);
                                if(adCallbacks != null && !adCallbacks.isEmpty()) {
                                    for(AdLoadCallback cb: adCallbacks) {
                                        cb.onError(adInfos.get(id), error);
                                    }
                                }
                            } catch (Throwable e) {
                                if(DebugConfig.isDebugEnabled()) {
                                    Logger.error(adRequest.getAdType() == AdType.REWARDVIDEO, adRequest.getPlacementId(), adInfo.adUnitId, "after load fail, callback.onError() runOnWorkThread exception:" + e, null);
                                }
                            }
                        }

                    }, 250L);
                }

                @Override
                public void onRevenue(final String id, final double revenue) {
                    

                    // Revenue goes to listeners at once on the executor, with no delay.
                    AdThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CopyOnWriteArrayList<AdLoadCallback> adCallbacks = callbacks.get(id);
                                if(adCallbacks != null && !adCallbacks.isEmpty()) {
                                    for(AdLoadCallback cb: adCallbacks) {
                                        cb.onRevenue(adInfos.get(id), revenue);
                                    }
                                }
                            } catch(Throwable e) {

                            }
                        }

                    });
                }

            });
        } catch (final Throwable e) {

            // An exception anywhere in the setup is only logged, and only when debug is on.
            if(DebugConfig.isDebugEnabled()) {
                Logger.error(adRequest.getAdType() == AdType.REWARDVIDEO, adRequest.getPlacementId(), adInfo.adUnitId, "putAdToLoad() has an exception:" + e, null);
            }
        }
    }

    public void addCallback(String adId, AdLoadCallback callback) {
        CopyOnWriteArrayList<AdLoadCallback> list = callbacks.get(adId);
        // An empty list is replaced by a new one. Nothing in this class removes listeners, so they
        // build up per ID.
        if(list == null || list.isEmpty()) {
            list = new CopyOnWriteArrayList<>();
        }
        // The same callback object is registered only once per ID.
        if(!list.contains(callback)) {
            list.add(callback);
        }
        
        callbacks.put(adId, list);
    }

    // 60秒后仍在加载列表中则按超时处理; a new load of the id replaces its earlier watchdog
    private void scheduleTimeout(final String adId) {
        Runnable watchdog = new Runnable() {
            @Override
            public void run() {
                // If the load is still pending after 60 s it is dropped. Listeners hear success if
                // the ID reached loadedAds in the meantime, and otherwise an "adapter load time
                // out" error.
                if(loadingAds.containsKey(adId)) {
                    loadingAds.remove(adId);
                    CopyOnWriteArrayList<AdLoadCallback> adCallbacks = callbacks.get(adId);
                    if(adCallbacks != null && !adCallbacks.isEmpty()) {
                        if(loadedAds.containsKey(adId)) {
                            for(AdLoadCallback cb: adCallbacks) {
                                // Watchdog notifications run directly on the executor, without the
                                // 150 or 250 ms delay used by the load callback.
                                cb.onLoaded(adInfos.get(adId));
                            }
                        } else {
                            for(AdLoadCallback cb: adCallbacks) {
                                cb.onError(adInfos.get(adId), "adapter load time out");
                            }
                        }
                    }
                }
            }
        };
        Runnable earlier = timeouts.put(adId, watchdog);
        if(earlier != null) {
            AdThreadExecutor.remove(earlier);
        }
        AdThreadExecutor.postDelayed(watchdog, 60 * 1000);
    }

    public Map<String, AdAdapter> getLoadedAds() {
        // Returns the live map, so callers' changes act on the manager's state.
        return loadedAds;
    }

    public AdAdapter getLoadedAd(String adId) {
        return loadedAds.get(adId);
    }

    /**
     * Drops the entry when it is missing or no longer ready, and keeps a ready one.
     */
    public void removeInvalidAd(String adId) {
        AdAdapter loadedAd = loadedAds.get(adId);
        if(loadedAd == null || !loadedAd.isReady()) {
            loadedAds.remove(adId);
        }
    }

    /**
     * Sets the cached adapter's destroyed flag. When destroy is false it also clears the loading
     * entry, so the next putAdToLoad starts a new load instead of returning early.
     */
    public void updateCachedAd(String adId, boolean destroy) {
        AdAdapter adapter = cachedAds.get(adId);
        if(adapter != null) {
            adapter.setDestroyed(destroy);
        }
        if(!destroy) {
            loadingAds.remove(adId);
        }
    }

    public void removeUnusedAds() {
        // Inactive ads are all registered AdInfos minus the active ones. removeAll matches them
        // with AdInfo.equals.
        ArrayList<AdInfo> adInfos = AdapterRegistry.getInstance().getAllAdInfos();
        adInfos.removeAll(AdapterRegistry.getInstance().getActiveAdInfos());

        // Only the loading and loaded entries are dropped. The cached adapters and listeners for
        // these IDs stay.
        for(AdInfo aInfo: adInfos) {
            if(loadingAds != null && !loadingAds.isEmpty()) {
                loadingAds.remove(aInfo.getId());
            }

            if(loadedAds != null && !loadedAds.isEmpty()) {
                loadedAds.remove(aInfo.getId());
            }
        }
    }

    /**
     * Prefixes the event name by ad type. Any other type, or an exception, gives an empty string.
     */
    private String buildStatKey(AdRequest adRequest, String key) {
        try {
            if(adRequest.getAdType() == AdType.INTERSTITIAL) {
                return "_NEW_IL_" + key;
            } else if(adRequest.getAdType() == AdType.REWARDVIDEO) {
                return "_NEW_RDA_" + key;
            }
        } catch (Throwable e) {

        }

        return "";
    }
}
