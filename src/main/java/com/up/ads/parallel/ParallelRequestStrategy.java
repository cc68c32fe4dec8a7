/*
 * Loads ads for one ad placement by sending requests to several ad platforms in parallel, then
 * hands out a ready ad when one is asked for. setConfig splits the placement's entries into
 * buckets by group, and the configured load count divides those buckets into an active list and a
 * waiting list. preload and load run a guarded fill task that requests the head entry of each
 * active bucket plus every default-bucket entry through the shared AdLoadManager. One load
 * callback handles every result: on failure it tries the next entry of the same bucket, promotes a
 * waiting bucket and schedules timed retries; on revenue or auction success it posts to the server
 * for an ordering that takeAdapter prefers. setConfig must come before load, preload and
 * getReadyPlatformIds, which read the config without a null check.
 */
package com.up.ads.parallel;

import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.abtest.HttpApi;
import com.up.ads.abtest.callback.Callback;
import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.AuctionCallback;
import com.up.ads.adapter.model.AdInfo;
import com.up.ads.adapter.model.AdType;
import com.up.ads.common.util.AdThreadExecutor;
import com.up.ads.constants.AdReportKeys;
import com.up.ads.placement.core.AdRequest;
import com.up.ads.placement.core.AdapterRegistry;
import com.up.ads.placement.core.BootAdRequest;
import com.up.ads.placement.manager.AdLoadCallback;
import com.up.ads.placement.manager.AdLoadManager;
import com.up.ads.placement.request.AdConfig;
import com.up.ads.tool.Logger;
import com.up.channel.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description: 单个广告对象的并发请求策略实现
 */
public class ParallelRequestStrategy implements RequestStrategy {

    /**
     * Shared by every instance; takeAdapter, requestAd and the revenue callback fetch it again if
     * it is null.
     */
    private static AdLoadManager adLoadManager = AdLoadManager.getInstance();
    /**
     * Static counter shared by all instances. It goes up for each request in delayed-load mode and
     * for each retry. It goes down on a load, and on an error while above zero. fillUp uses it to
     * lengthen the pause between requests.
     */
    private static int loadingCount = 0 ;
    /**
     * Maps each config entry to the group bucket it was placed in, so callbacks can find the
     * bucket to advance or mark; it is filled in setConfig.
     */
    private Map<AdInfo, PlatformBucket> bucketsByInfo;
    /**
     * Holds entries whose waitLevel is zero or less; each fill requests all of them together
     * rather than one at a time.
     */
    private PlatformBucket defaultBucket;
    /**
     * Retry count per requestId. An entry here also stops the same-bucket fallback from requesting
     * that id twice, and a nonzero value stops that id's failures from promoting waiting buckets.
     */
    private Map<String, Integer> retryCounts;
    private List<AdInfo> adInfos;
    private List<PlatformBucket> activeBuckets;
    private List<PlatformBucket> waitingBuckets;
    private AdLoadCallback loadCallback;
    /**
     * True while the background request loop runs, so a fill that overlaps it returns at once.
     */
    private AtomicBoolean filling;
    private AdRequest config;
    /**
     * Time the last request loop started; reward video fills within 60000 ms of it are skipped.
     */
    private volatile long lastFillTime;
    /**
     * Copied from the config. Below zero it makes every bucket active. Above zero it caps how many
     * buckets start active, and how many ready ads the error path allows before it promotes a
     * waiting bucket. At zero no bucket is active.
     */
    private int loadCount;
    /**
     * Request ids in the order the ranking service returned them; takeAdapter tries them first.
     */
    private List<String> rankedIds;
    /**
     * Ids whose adapters reported auction success; recordAuctionResult skips an id already in this
     * list.
     */
    private List<String> auctionRequestIds;
    /**
     * Ids in the order the auction service returned; takeAdapter reads them only when at least two
     * are held.
     */
    private List<String> auctionResultIds;
    private AuctionCallback auctionCallback;
    /**
     * Wraps fillUp so load, preload and takeAdapter can tell whether it is inside run. Clearing
     * the config sets it to null, and it is rebuilt on demand.
     */
    private GuardedRunnable fillTask ;

    /**
     * The load callback is built with the SDK's application context, so UPAdsSdk.getContext() must
     * be non-null when the strategy is created.
     */
    public ParallelRequestStrategy() {
        bucketsByInfo = new HashMap<>();
        retryCounts = new ConcurrentHashMap<>();
        adInfos = Collections.synchronizedList(new ArrayList<AdInfo>());
        activeBuckets = Collections.synchronizedList(new ArrayList<PlatformBucket>());
        waitingBuckets = Collections.synchronizedList(new ArrayList<PlatformBucket>());
        rankedIds = Collections.synchronizedList(new ArrayList<String>());
        auctionRequestIds = Collections.synchronizedList(new ArrayList<String>());
        auctionResultIds = Collections.synchronizedList(new ArrayList<String>());
        filling = new AtomicBoolean(false); 
        if (loadCallback == null) {
            initLoadCallback(UPAdsSdk.getContext().getApplicationContext());
        }
        if (fillTask == null) {
            initFillTask();
        }
    }

    /**
     * Builds the task only when absent; load, preload and takeAdapter call this because
     * setConfig(null) drops the task.
     */
    private void initFillTask() {
        if (fillTask == null) {
            fillTask = new GuardedRunnable(new Runnable() {
                @Override
                public void run() {
                    fillUp(UPAdsSdk.getContext());
                }
            }) ; 
        }
    }

    @Override
    public void setConfig(AdRequest config) {
        // Passing the same config object again leaves buckets, retry counts and any fill in
        // progress untouched.
        if (this.config == config) {
            return;
        }
        this.config = config;
        // Resets the fill flag so that a flag still set under the old config does not reject fills
        // for the new one.
        this.filling.set(false);
        // 清除所有与请求相关的数据
        synchronized (activeBuckets) {
            if (adInfos != null) {
                adInfos.clear();
            }
            activeBuckets.clear();
            waitingBuckets.clear();
            if (bucketsByInfo != null) {
                bucketsByInfo.clear();
            }
            retryCounts.clear();
        }
        defaultBucket = null;
        // A null config cancels the pending fill and drops the task; load or preload later
        // recreate it.
        if (this.config == null) {
            this.loadCount = 0;
            if (fillTask != null) {
                AdThreadExecutor.cancel(fillTask);
                fillTask = null;
            }
            return;
        } else {
            adInfos = config.getAdInfos();
        }
        // A config without entries gives an empty list, so the loops below and later fills find
        // nothing to request.
        if (adInfos == null) {
            adInfos = new ArrayList<>();
        }
        this.loadCount = config.getLoadCount();
        // 根据groupId分配一个或多个bucket
        HashMap<Integer, PlatformBucket> buckets = new HashMap<>();
        ArrayList<PlatformBucket> filterBuckets = new ArrayList<>();
        for (AdInfo info : adInfos) {
            PlatformBucket bucket = getOrCreateBucket(info, buckets);
            // An entry with waitLevel at most zero goes into the default bucket, and it does not
            // add its group bucket to the filtered list. The entry stays in its group bucket's
            // loaded list and in bucketsByInfo.
            if (info.waitLevel <= 0) {
                if (defaultBucket == null) {
                    defaultBucket = new PlatformBucket();
                }
                defaultBucket.addRequest(info);
                bucket.removeWaiting(info);
                if (bucket.loadedRequests.size() == 0) {
                    bucketsByInfo.remove(info);
                }
                continue;
            }
            if (filterBuckets.contains(bucket)) {
                continue;
            }
            filterBuckets.add(bucket);
        }
        synchronized (activeBuckets) {
            // 创建好bucket列表并分成激活队列和等待队列
            if (filterBuckets != null && filterBuckets.size() > 0) {
                // Example: five filtered buckets with loadCount 2 make the first two active and
                // the last three waiting. loadCount -1 makes all five active. loadCount 0 leaves
                // both lists empty, so only the default bucket is requested.
                if (loadCount < 0) {
                    activeBuckets.addAll(filterBuckets);
                } else if (loadCount > 0 && filterBuckets.size() > 0) {
                    int max = Math.min(loadCount, filterBuckets.size());
                    activeBuckets.addAll(filterBuckets.subList(0, max));
                    if (max < filterBuckets.size()) {
                        // This branch runs only when loadCount is below the bucket count, so max
                        // equals loadCount and the waiting sublist starts right after the active
                        // ones.
                        waitingBuckets = new ArrayList<>(filterBuckets.subList(loadCount, filterBuckets.size()));
                    }
                }
            }
        }
    }

    /**
     * 根据广告信息获取一个广告分区对象<br>
     * 如果有该对象，直接返回；没有就根据groupId创建一个。
     *
     * @param info         广告信息
     * @param groupBuckets 广告分区集合
     * @return 一个新的广告分区或者已有的广告分区
     */
    private PlatformBucket getOrCreateBucket(AdInfo info, Map<Integer, PlatformBucket> groupBuckets) {
        // A groupId above zero shares one bucket per group within the given map; any other groupId
        // gets a bucket of its own. The entry is appended to the bucket's loaded list in call
        // order, which is the order nextRequest walks.
        PlatformBucket newBucket;
        if (info.groupId > 0) {
            newBucket = groupBuckets.get(info.groupId);
            if (newBucket == null) {
                newBucket = new PlatformBucket();
                groupBuckets.put(info.groupId, newBucket);
            }
        } else {
            newBucket = new PlatformBucket();
        }
        newBucket.addRequest(info);
        bucketsByInfo.put(info, newBucket);
        return newBucket;
    }

    /**
     * True only for a BootAdRequest whose request type is "boot"; boot requests skip the
     * delayed-load jitter and pauses.
     */
    private boolean isBoot() {
        return config != null && config instanceof BootAdRequest && ((BootAdRequest) config).getRequestType().equals("boot");
    }

    @Override
    public HashSet getReadyPlatformIds() {
        // Collects the platform names of config entries whose loaded ad is ready; being a set, two
        // ready entries of one platform give one name.
        ArrayList<AdInfo> reqs = config.getAdInfos();
        HashSet readyIds = new HashSet();
        for (AdInfo info : reqs) {
            AdAdapter adapter = adLoadManager.getLoadedAd(info.getRequestId());
            if (adapter != null && adapter.isReady()) {
                readyIds.add(info.platformName);
            }
        }
        return readyIds;
    }

    @Override
    public void load(Context context) {
        Logger.debug("ParallelRequestStrategy load is called: " + config.getTag());
        // Starts a run only when the task is not inside run, and cancels any scheduled run of the
        // task before executing it now.
        if (fillTask == null) {
            initFillTask();
        }
        if (!fillTask.isRunning()) {
            AdThreadExecutor.cancel(fillTask);
            AdThreadExecutor.execute(fillTask);
        }
    }

    @Override
    public void preload(Context context) {
        Logger.debug("ParallelRequestStrategy preload is called: " + config.getTag());
        // 实际加载广告前先延迟一定的时间
        long initDelay = System.currentTimeMillis() - UPAdsSdk.getInitTimestamp();
        long showDelay = Math.max(AdConfig.getInstance().getShowDelay(config.getAdType()) - initDelay, 0L);
        long preloadDelay = showDelay + config.getLoadDelay();
        if (fillTask == null) {
            initFillTask();
        }
        // With delayed load on and a non-boot request, random jitter is added. Otherwise the task
        // is scheduled at exactly preloadDelay. Either way, a task already inside run is left
        // alone.
        if (AdapterRegistry.getInstance().delayedLoadEnabled && !isBoot()) {
            if (!fillTask.isRunning()) {
                AdThreadExecutor.cancel(fillTask);
                // 限制每个广告单元同时只有预加载执行
                long plusDelay = Math.abs(new Random().nextInt(preloadDelay < 1L ? 600 : 300));
                // State 2 is not counted as running, so a later load or preload may still cancel
                // and replace this scheduled run.
                fillTask.markFinished();
                AdThreadExecutor.schedule(fillTask, plusDelay+preloadDelay);
            }
        } else {
            if (!fillTask.isRunning()) {
                AdThreadExecutor.cancel(fillTask);
                // 限制每个广告单元同时只有预加载执行
                fillTask.markFinished();
                AdThreadExecutor.schedule(fillTask, preloadDelay);
            }
        }
    }

    @Override
    public AdAdapter takeAdapter(Context context, String tPlatformName, boolean forceFill) {
        AdAdapter adAdapter = null;
        // Tries four sources in turn and stops at the first ready adapter: server ranking, auction
        // results, the named platform, then config order. Each tier is wrapped so that an
        // exception only empties the result and lets the next tier try. A loaded but non-ready
        // entry met in a tier is removed from the loaded map.
        try {
            if (adLoadManager == null) {
                adLoadManager = AdLoadManager.getInstance();
            }
            Map<String, AdAdapter> loadedMap = adLoadManager.getLoadedAds();
            if (loadedMap != null && !loadedMap.isEmpty()) {
                try{
                    // Ranking tier, used only with preloading enabled; it walks a copy of
                    // rankedIds, so a ranking response arriving meanwhile does not change the
                    // loop. The chosen adapter gets restoreForPreload and take source 4.
                    if (adAdapter == null && AdapterRegistry.getInstance().preloadEnabled) {// 优先按排序结果取出广告
                        ArrayList<String> rankedList = new ArrayList<String>(rankedIds);
                        if (rankedList != null && !rankedList.isEmpty()) {
                            for (String ids : rankedList) {
                                AdAdapter tmp = loadedMap.get(ids);
                                if (tmp != null) {
                                    if (tmp.isReady()) {
                                        adAdapter = tmp;
                                        tmp.restoreForPreload();
                                        break;
                                    }
                                    loadedMap.remove(ids);
                                }
                            }
                        }
                        if (adAdapter != null) {
                            adAdapter.setTakeSource(4);
                        }
                    }
                }catch (Throwable e){
                    adAdapter = null;
                }
                try{
                    // 激励和插屏广告在脉冲竞价成功的情况下优先取出相应广告数据
                    if (adAdapter == null && ((config.getAdType().equals(AdType.REWARDVIDEO) && AdapterRegistry.getInstance().rewardVideoEnabled && AdapterRegistry.getInstance().rewardVideoPreload) || (config.getAdType().equals(AdType.INTERSTITIAL) && AdapterRegistry.getInstance().interstitialEnabled && AdapterRegistry.getInstance().interstitialPreload))) {
                        // Auction tier, used only with at least two auction results. For each
                        // result id in order, a ready loaded adapter with that id is taken. A
                        // matching adapter that is not ready is removed from the loaded map, and a
                        // result id that yields nothing is removed from both auction lists. Take
                        // source 1.
                        if (!auctionResultIds.isEmpty() && auctionResultIds.size() > 1) {
                            List<String> tmpAuctionResultIds = new ArrayList<String>(auctionResultIds);
                            for (String resultId : tmpAuctionResultIds) {
                                if (adAdapter == null) {
                                    for (String loadedId : loadedMap.keySet()) {
                                        AdAdapter tmp = loadedMap.get(loadedId);
                                        if (tmp != null) {
                                            if (tmp.getRequestId().equals(resultId)) {
                                                if (tmp.isReady()) {
                                                    adAdapter = tmp;
                                                    tmp.restoreForPreload();
                                                    break;
                                                }
                                                loadedMap.remove(loadedId);
                                                // Stops scanning the key set right after a match,
                                                // including right after removing that entry from the
                                                // map.
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (adAdapter == null) {
                                    if (!auctionRequestIds.isEmpty()) {
                                        auctionRequestIds.remove(resultId);
                                    }
                                    if (!auctionResultIds.isEmpty()) {
                                        auctionResultIds.remove(resultId);
                                    }
                                }
                            }
                            if (adAdapter != null) {
                                adAdapter.setTakeSource(1);
                            }
                        }
                    }
                }catch (Throwable e){
                    adAdapter = null;
                }
                try{
                    // 按指定平台取出广告
                    if (adAdapter == null && tPlatformName != null) {
                        ArrayList<AdInfo> tInfos = new ArrayList<AdInfo>();
                        if (this.adInfos != null) {
                            ArrayList<AdInfo> tmpInfos = new ArrayList<AdInfo>(this.adInfos);
                            if (tmpInfos != null && !tmpInfos.isEmpty()) {
                                for (AdInfo info : tmpInfos) {
                                    if (info.platformName.equals(tPlatformName)) {
                                        tInfos.add(info);
                                    }
                                }
                            }
                        }
                        if (!tInfos.isEmpty()) {
                            for (AdInfo info : tInfos) {
                                String id = info.getRequestId();
                                AdAdapter tmp = loadedMap.get(id);
                                if (tmp != null && tmp.isReady()) {
                                    adAdapter = tmp;
                                    tmp.restoreForPreload();
                                    break;
                                }
                                loadedMap.remove(id);
                            }
                        }
                        if (adAdapter != null) {
                            adAdapter.setTakeSource(2);
                        }
                    }
                }catch (Throwable e){
                    adAdapter = null;
                }
                try{
                    // 按配置顺序取出广告
                    if (adAdapter == null && this.adInfos != null) {
                        ArrayList<AdInfo> tmpInfos = new ArrayList<AdInfo>(this.adInfos);
                        if (tmpInfos != null && !tmpInfos.isEmpty()) {
                            for (AdInfo info : tmpInfos) {
                                String id = info.getRequestId();
                                AdAdapter tmp = loadedMap.get(id);
                                if (tmp != null) {
                                    if (tmp.isReady()) {
                                        adAdapter = tmp;
                                        tmp.restoreForPreload();
                                        break;
                                    }
                                    loadedMap.remove(id);
                                }
                            }
                        }
                        if (adAdapter != null) {
                            adAdapter.setTakeSource(3);
                        }
                    }
                }catch (Throwable e){
                    adAdapter = null;
                }
            }
        } finally { // 执行一次填充
            // Runs even when the loaded map is empty or a lookup threw, so a forced take restarts
            // filling unless the fill task is inside run.
            if (forceFill) {
                if (fillTask == null) {
                    initFillTask();
                }
                if (!fillTask.isRunning()) {
                    AdThreadExecutor.cancel(fillTask);
                    AdThreadExecutor.execute(fillTask);
                }
            }
        }
        return adAdapter;
    }

    /**
     * 判断此Id是否属于当前的广告配置
     */
    private boolean hasPendingId(String requestId) {
        // Matches by requestId against a copy of the current entries; callbacks use it to ignore
        // results for entries that a later setConfig dropped.
        synchronized (adInfos) {
            ArrayList<AdInfo> tmpInfos = new ArrayList<AdInfo>(adInfos);
            if (tmpInfos != null) {
                for (AdInfo info : tmpInfos) {
                    if (info.getRequestId().equals(requestId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取待加载的广告信息
     *
     * @return 待加载的广告信息
     */
    private ArrayList<AdInfo> getPendingInfos() {
        // Takes only the first entry of each active bucket, since later entries are requested one
        // by one as fallbacks on failure, and drops duplicates among those heads. Every
        // default-bucket entry is then added without that check. Example: active buckets [A, B]
        // and [C] with default [D] give A, C, D.
        synchronized (activeBuckets) {
            ArrayList<AdInfo> pendingRequests = new ArrayList<>();
            for (PlatformBucket bucket : activeBuckets) {
                AdInfo loadRequest = bucket.nextRequest(null);
                if (loadRequest == null) {
                    continue;
                }
                if (!pendingRequests.contains(loadRequest)) {
                    pendingRequests.add(loadRequest);
                }
            }
            if (defaultBucket != null) {
                pendingRequests.addAll(defaultBucket.loadedRequests);
            }
            return pendingRequests;
        }
    }

    /**
     * 获取所有bucket的waitingRequests中广告的信息
     */
    private ArrayList<AdInfo> getWaitingInfos() {
        // Returns entries of active buckets that are already requested; requestAd marks them and
        // releaseAdapter unmarks them. The revenue report lists exactly these.
        synchronized (activeBuckets) {
            ArrayList<AdInfo> waitingInfos = new ArrayList<AdInfo>();
            for (PlatformBucket bucket : activeBuckets) {
                if (bucket.waitingRequests.size() > 0) {
                    waitingInfos.addAll(bucket.waitingRequests);
                }
            }
            return waitingInfos;
        }
    }

    /**
     * 填充方法，开启线程请求广告
     */
    private void fillUp(Context context) {
        // Returns quietly without a usable network, for a wifi-only config off wifi, and for
        // reward video within 60 seconds of the last fill start. The request loop runs in a
        // background runnable guarded by the filling flag, not by the task state.
        try {
            if (context != null && Util.isNetworkAvailable(context)) {
                final String netType = Util.getNetworkSubTypeName(UPAdsSdk.getContext());
                // 需waifi加载判断
                if (config.isWifiOnly() && !netType.equals(AdReportKeys.WIFI)) {
                    return;
                }
                // 激励视频距离上次preload时间小于60秒不执行
                if (config.getAdType().equals(AdType.REWARDVIDEO) && System.currentTimeMillis() - lastFillTime <= 60000) {
                    return;
                }
            } else {
                return;
            }
            AdThreadExecutor.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // 不能重复预加载
                    if (!filling.compareAndSet(false, true)) {
                        Logger.debug(config.getTag() + ": fillup method is filling, return");
                        return;
                    }
                    try {
                        final ArrayList<AdInfo> pendingInfos = getPendingInfos();
                        if (pendingInfos == null || pendingInfos.isEmpty()) {
                            return;
                        }
                        Logger.debug(config.getTag() + ": 开始请求联盟广告，位于加载队列中的联盟数: " + pendingInfos.size());
                        // 记录preload时间
                        lastFillTime = System.currentTimeMillis();
                        int index = 0 ;
                        for (AdInfo info : pendingInfos) {
                            requestAd(context, info);
                            // In delayed-load mode, and not for boot requests, each request is
                            // followed by a pause that grows with position and with requests in
                            // flight. Example: the third request (index 2) with loadingCount 15
                            // sleeps 600 + 200 = 800 ms, plus (0.2 + 5 / 5.0) * 1000 = 1200 ms, so
                            // 2000 ms. With loadingCount 10 or fewer, only the 800 ms applies.
                            if (AdapterRegistry.getInstance().delayedLoadEnabled && !isBoot()){
                                try{
                                    loadingCount ++ ;
                                    long sleepTime =  600 + index * 100  ;
                                    int count = loadingCount ;
                                    if( count > 10){ //超出 10 个时按数量追加等待时间
                                        sleepTime += (int) ((0.2f + (count - 10 ) / 5.0f )* 1000);
                                    }
                                    index ++;
                                    try{
                                        Thread.sleep(sleepTime);
                                    }catch (Throwable e){}
                                }catch (Throwable e){}
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        filling.set(false);
                    }
                }
            });
        } catch (Throwable e) {
        }
    }

    /**
     * Marks the entry as requested in its bucket before handing it to the load manager, so the
     * revenue report already lists it. Results come back through loadCallback. A null entry or a
     * missing network sends nothing.
     */
    private void requestAd(final Context context, AdInfo info) { 
        try {
            if (info == null || !Util.isNetworkAvailable(context)) {
                return;
            } 
            if (adLoadManager == null) {
                adLoadManager = AdLoadManager.getInstance();
            }
            PlatformBucket bucket = bucketsByInfo.get(info);
            if (bucket != null) {
                // 先将其加入到等待队列
                bucket.addWaiting(info);
            }
            Logger.info(config.getTag() + ": AffInfo is: " + info);
            adLoadManager.putAdToLoad(context, config, info, loadCallback);
        } catch (Throwable e) {
        } 
    }

    /**
     * 初始化广告加载监听
     */
    private void initLoadCallback(final Context context) {
        // One listener serves every request of this strategy. Each method first checks
        // hasPendingId, so results for entries that a later setConfig dropped change nothing.
        loadCallback = new AdLoadCallback<AdInfo>() {
            @Override
            public void onLoaded(AdInfo info) {
                try {
                    final String requestId = info.getRequestId();
                    if (hasPendingId(requestId)) {
                        AdAdapter adapter = AdLoadManager.getInstance().getLoadedAd(requestId);
                        if (adapter == null) {
                            // A success whose adapter is missing from the loaded map is handled as
                            // an error, which can trigger fallback and retry.
                            onError(info, requestId + " from loaded map is null");
                            return;
                        }
                        loadingCount -- ;
                        Logger.info(config.getTag() + ": LoadCallback: " + requestId + " onLoaded，加载成功");
                        // Clearing the retry count lets this id retry from zero if it fails later,
                        // and lets that failure promote a waiting bucket again.
                        retryCounts.remove(requestId);
                        // 激励和插屏广告获取竞价价格，优先显示高价广告。
                        if ((config.getAdType().equals(AdType.REWARDVIDEO)
                                && AdapterRegistry.getInstance().rewardVideoEnabled && AdapterRegistry.getInstance().rewardVideoPreload)
                                || (config.getAdType().equals(AdType.INTERSTITIAL)
                                && AdapterRegistry.getInstance().interstitialEnabled && AdapterRegistry.getInstance().interstitialPreload)) {
                            // For reward video and interstitial with the matching flags on,
                            // adapters that support auctions get the shared auction callback, so
                            // their success feeds recordAuctionResult.
                            if (adapter.isAuctionSupported()) {
                                callAuction(context, adapter);
                            }
                        }
                        adapter.setLoadTime(adapter.getLoadTime());
                    }
                } catch (Throwable e) {
                }
            }

            @Override
            public void onError(final AdInfo info, final String message) {
                AdThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final String requestId = info.getRequestId();
                            if (hasPendingId(requestId)) {
                                if(loadingCount > 0 ){
                                    loadingCount -- ;
                                }
                                // canRetry is true unless this id holds a nonzero retry count.
                                // Example: id A fails with no entry, so canRetry is true;
                                // scheduleRetry later stores 1, so A's next failure gives false
                                // and promotes nothing.
                                boolean canRetry = !(retryCounts.containsKey(requestId) && retryCounts.get(requestId) != 0);
                                // 等待队列不为空时获取下一个
                                if (loadCount > 0 && canRetry && waitingBuckets != null && !waitingBuckets.isEmpty()) {
                                    // Counts ready ads across all config entries; the first
                                    // waiting bucket is promoted only while fewer than loadCount
                                    // are ready. Example: loadCount 2 with one ready ad moves the
                                    // first waiting bucket to the active list and requests its
                                    // first entry; with two ready ads nothing changes.
                                    int readyCount = 0;
                                    // 检查缓存中可用广告的个数
                                    if (adInfos != null) {
                                        ArrayList<AdInfo> tmpInfos = new ArrayList<AdInfo>(adInfos);
                                        if (tmpInfos != null && !tmpInfos.isEmpty()) {
                                            Map<String, AdAdapter> adapters = adLoadManager.getLoadedAds();
                                            for (AdInfo tmpInfo : tmpInfos) {
                                                AdAdapter tmpAdapter = adapters.get(tmpInfo.getRequestId());
                                                if (tmpAdapter != null && tmpAdapter.isReady()) {
                                                    readyCount++;
                                                }
                                            }
                                        }
                                    }
                                    // 广告个数小于允许加载的广告个数，才去等待队列获取下一个等待加载的信息
                                    PlatformBucket nextBucket = waitingBuckets.get(0);
                                    if (readyCount < loadCount && nextBucket != null) {
                                        AdInfo nextPltInfo = nextBucket.nextRequest(null);
                                        // The promoted bucket joins activeBuckets, so later fills
                                        // request its head entry as well.
                                        activeBuckets.add(nextBucket);
                                        waitingBuckets.remove(0);
                                        if (nextPltInfo != null) {
                                            AdThreadExecutor.runInBackground(new Runnable() {
                                                @Override
                                                public void run() {
                                                    requestAd(context, nextPltInfo);
                                                }
                                            });
                                        }
                                    }
                                }
                                // Same-bucket fallback: if no entry of the failing entry's bucket
                                // is ready, the entry after it in that bucket is requested. That
                                // fallback id is stored with retry count 1, so this path requests
                                // it only once, and its own later failures do not promote waiting
                                // buckets.
                                PlatformBucket currentBucket = bucketsByInfo.get(info);
                                if (currentBucket != null && currentBucket.loadedRequests.size() > 0) {
                                    Map<String, AdAdapter> loadedMap = adLoadManager.getLoadedAds();
                                    boolean alreadyHave = false;
                                    for (AdInfo inf : currentBucket.loadedRequests) {
                                        AdAdapter adapter = loadedMap.get(inf.getRequestId());
                                        if (adapter != null && adapter.isReady()) {
                                            alreadyHave = true;
                                            break;
                                        }
                                    }
                                    AdInfo nextPltInfo = currentBucket.nextRequest(info);
                                    if (!alreadyHave && nextPltInfo != null) {
                                        String nextRequestId = nextPltInfo.getRequestId();
                                        if (!retryCounts.containsKey(nextRequestId)) {
                                            retryCounts.put(nextRequestId, 1);
                                            AdThreadExecutor.runInBackground(new Runnable() {
                                                @Override
                                                public void run() {
                                                    requestAd(context, nextPltInfo);
                                                }
                                            });
                                        }
                                    }
                                }
                                // 除直接回复null外，其余情况都要同平台重试
                                if (!message.equals("adapter_factory_return_null")) {
                                    scheduleRetry(context, info);
                                }
                            }
                        } catch (Throwable e) {
                        }
                    }
                });
            }

            @Override
            public void onRevenue(final AdInfo info, final double price) {
                // 未开启预加载时不处理
                if (!AdapterRegistry.getInstance().preloadEnabled) {
                    return;
                }
                long lastRankTime = AdConfig.getInstance().getLastLoadTime();
                // Runs after a delay set to whatever AdConfig.getLastLoadTime returns.
                AdThreadExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (adLoadManager == null) {
                                adLoadManager = AdLoadManager.getInstance();
                            }
                            // placeId is "rewarded" for reward video, the interstitial report key
                            // for interstitial, and empty for any other type.
                            String placeId = config.getAdType().equals(AdType.REWARDVIDEO) ? "rewarded" : "";
                            placeId = config.getAdType().equals(AdType.INTERSTITIAL) ? AdReportKeys.INTERSTITIAL_KEY : placeId;
                            Map<String, AdAdapter> loadedAdapters = adLoadManager.getLoadedAds();
                            ArrayList<AdInfo> waitingInfos = getWaitingInfos();
                            JSONArray tJsonArray = new JSONArray();
                            // Builds one JSON object per requested entry: its rank, whether its ad
                            // is ready, and its request id. The price is the reported one only for
                            // the entry that raised this revenue event, and -1 for the rest.
                            for (AdInfo waitingInfo : waitingInfos) {
                                // 检查广告的ready状态
                                AdAdapter tmpAdapter = loadedAdapters.get(waitingInfo.getRequestId());
                                boolean isReady = tmpAdapter != null && tmpAdapter.isReady();
                                // 回调价格的广告填入价格，否则为-1
                                double reportedPrice = -1;
                                if (waitingInfo.getRequestId().equals(info.getRequestId())) {
                                    reportedPrice = price;
                                }
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(AdReportKeys.KEY_RANK, waitingInfo.rank);
                                jsonObject.put(AdReportKeys.KEY_LOADED, isReady);
                                jsonObject.put(AdReportKeys.KEY_PRICE, reportedPrice);
                                jsonObject.put(AdReportKeys.KEY_REQUEST_ID, waitingInfo.getRequestId());
                                tJsonArray.put(jsonObject);
                            }
                            HttpApi.postRanking(placeId, tJsonArray.toString(), new Callback() {
                                @Override
                                public void onSuccess(Object response) {
                                    handleRanking((String) response);
                                }

                                public void handleRanking(String response) {
                                    try {
                                        // The response, a JSON array of request ids, replaces the
                                        // ranking in order. Its first id is marked as cached ad,
                                        // with true only when it is the entry that reported
                                        // revenue. A parse failure leaves the ranking cleared and
                                        // goes to onFailed.
                                        rankedIds.clear();
                                        JSONArray jsonArray = new JSONArray(response);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            rankedIds.add(jsonArray.getString(i));
                                        }
                                        if (rankedIds == null || rankedIds.isEmpty()) {
                                            return;
                                        }
                                        // 设置预加载广告
                                        String firstId = rankedIds.get(0);
                                        if (firstId.equals(info.getRequestId())) {
                                            adLoadManager.updateCachedAd(firstId, true);
                                        } else {
                                            adLoadManager.updateCachedAd(firstId, false);
                                        }
                                    } catch (Throwable e) {
                                        onFailed(new Exception(e.getMessage()));
                                    }
                                }

                                @Override
                                public void onFailed(Exception error) {
                                    // On a failed post, the reporting entry is marked as not
                                    // cached.
                                    adLoadManager.updateCachedAd(info.getRequestId(), false);
                                }
                            });
                        } catch (Throwable e) {
                        }
                    }
                }, lastRankTime);
            }
        };
    }

    /**
     * 计划重试该平台的广告
     */
    private void scheduleRetry(final Context context, final AdInfo info) {
        // 重试逻辑：按已重试次数获取间隔时间
        final String requestId = info.getRequestId();
        // Retries while the stored count is below the configured maximum, waiting
        // getTimeout(count). Example: with a maximum of 2, the first failure waits getTimeout(0)
        // and stores 1, the next waits getTimeout(1) and stores 2, and a third failure schedules
        // nothing.
        int maxRetryCount = AdConfig.getInstance().getMaxRetry();
        int retryCount = retryCounts.get(requestId) == null ? 0 : retryCounts.get(requestId);
        if (retryCount < maxRetryCount) {
            long retryDelay = AdConfig.getInstance().getTimeout(retryCount);
            Logger.info(requestId + ": " + retryDelay + "ms后重试");
            // The stored count is one higher than the count used to pick the delay.
            final int finalRetryCount = retryCount + 1;
            AdThreadExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    // The count is stored only when the retry actually starts; with no network at
                    // that moment, nothing is stored and no new retry is scheduled.
                    if (Util.isNetworkAvailable(context)) {
                        retryCounts.put(requestId, finalRetryCount);
                        Logger.info(requestId + ": 重试开始");
                        AdThreadExecutor.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                requestAd(context, info);
                                loadingCount ++;
                            }
                        });
                    }
                }
            }, retryDelay);
        }
    }

    /**
     * 调用竞价方法
     */
    private void callAuction(final Context context, final AdAdapter adapter) {
        // Created once on first use and shared by every adapter of this strategy.
        if (auctionCallback == null) {
            auctionCallback = new AuctionCallback() {
                @Override
                public void onAuctionSuccess(final String requestId, final AdAdapter adapter) {
                    recordAuctionResult(context, adapter, requestId);
                }

                @Override
                public void onAuctionFailed(final String requestId, final AdAdapter adapter) {
                    Logger.error(config.getTag() + " callAuction fail: platform: " + adapter.getType() + " requestId: " + requestId);
                }
            };
        }
        adapter.setAuctionCallback(auctionCallback);
    }

    private void recordAuctionResult(final Context context, final AdAdapter adapter, final String requestId) {
        // Runs after a delay set to whatever AdConfig.getLastShowTime returns. An id already
        // recorded returns at once, so repeated success reports do not post again.
        AdThreadExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    if (auctionRequestIds.contains(requestId)) {
                        return;
                    }
                    auctionRequestIds.add(requestId);
                    // Gathers the ids of loaded adapters in this config that reported auction
                    // success. With at least two, the auction service is asked to order them;
                    // otherwise the new id is only appended to the results.
                    ArrayList<String> auctionIds = new ArrayList<String>();
                    ArrayList<AdInfo> tmpInfos = config.getAdInfos();
                    for (AdInfo info : tmpInfos) {
                        AdAdapter tmpAdapter = adLoadManager.getLoadedAd(info.getRequestId());
                        if (tmpAdapter == null) {
                            continue;
                        }
                        if (auctionRequestIds.contains(tmpAdapter.getRequestId())) {
                            auctionIds.add(tmpAdapter.getRequestId());
                        }
                    }
                    if (auctionIds.size() > 1) {
                        HttpApi.postAuction(context, auctionIds, new Callback() {
                            @Override
                            public void onSuccess(Object response) {
                                handleAuctionResponse((String) response);
                            }

                            public void handleAuctionResponse(String response) {
                                try {
                                    if (TextUtils.isEmpty(response)) {
                                        return;
                                    }
                                    // Expects a JSON object whose "d" array holds ids in winning
                                    // order. An empty array clears the results; otherwise the
                                    // non-empty ids replace them.
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray jsonArray = jsonObject.getJSONArray("d");
                                    if (jsonArray == null || jsonArray.length() == 0) {
                                        auctionResultIds.clear();
                                        return;
                                    }
                                    auctionResultIds.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String id = (String) jsonArray.get(i);
                                        if (!TextUtils.isEmpty(id)) {
                                            auctionResultIds.add(id);
                                        }
                                    }
                                } catch (Throwable e) {
                                }
                            }

                            // A failed post leaves the previous auction results unchanged.
                            @Override
                            public void onFailed(Exception error) {
                            }
                        });
                    } else {
                        // A lone success is appended directly, but takeAdapter ignores the results
                        // until a second id is present.
                        auctionResultIds.add(requestId);
                    }
                } catch (Throwable e) {
                }
            }
        }, AdConfig.getInstance().getLastShowTime());
    }

    @Override
    public void releaseAdapter(final AdAdapter adapter, final String requestId) {
        // Runs on the executor; the auction ids are dropped only when a non-null adapter comes
        // with a non-empty requestId.
        AdThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && adapter.getAdInfo() != null && adapter.getAdInfo().getRequestId() != null) {
                    // Releasing removes the loaded ad once it is no longer ready, and its waiting
                    // mark, so the platform can be requested again, and drops its auction entries.
                    AdLoadManager.getInstance().removeInvalidAd(adapter.getAdInfo().getRequestId());
                    PlatformBucket bucket = bucketsByInfo.get(adapter.getAdInfo());
                    if (bucket != null) {
                        bucket.removeWaiting(adapter.getAdInfo());
                    }
                }
                if (adapter != null && !TextUtils.isEmpty(requestId)) {
                    if (!auctionRequestIds.isEmpty()) {
                        auctionRequestIds.remove(requestId);
                    }
                    if (!auctionResultIds.isEmpty()) {
                        auctionResultIds.remove(requestId);
                    }
                }
            }
        });
    }

    /**
     * 广告分区
     */
    class PlatformBucket {

        /**
         * 平台加载队列，按顺序依次加载
         */
        ArrayList<AdInfo> loadedRequests = new ArrayList<>(1);
        /**
         * 已发起请求的联盟队列，成功加载后不会移除
         */
        ArrayList<AdInfo> waitingRequests = new ArrayList<>(1);

        private PlatformBucket() {}

        /**
         * 获取下一个应该加载的联盟
         *
         * @param current 当前加载失败的联盟
         */
        AdInfo nextRequest(AdInfo current) {
            // With no current entry, returns the head of the loaded list; otherwise returns the
            // entry after current, found by equals or by requestId. Example: loaded [A, B, C]
            // gives A for null, C for B, and null for C or for an entry not in the list.
            if (loadedRequests.size() > 0) {
                if (current == null) {
                    return loadedRequests.get(0);
                }
                AdInfo currentReq = findRequest(loadedRequests, current);
                int index = loadedRequests.indexOf(currentReq);
                if (index >= 0 && index + 1 < loadedRequests.size()) {
                    return loadedRequests.get(index + 1);
                }
            }
            return null;
        }

        /**
         * 添加广告
         */
        void addRequest(AdInfo info) {
            loadedRequests.add(info);
        }

        /**
         * 添加联盟到等待队列
         *
         * @param info 联盟信息
         */
        void addWaiting(AdInfo info) {
            // Duplicates by equals or requestId are ignored, so each entry is listed once however
            // often it is requested.
            if (info != null) {
                AdInfo currentReq = findRequest(waitingRequests, info);
                if (currentReq != null) {
                    return;
                }
                waitingRequests.add(info);
            }
        }

        /**
         * 移除等待队列中的联盟
         *
         * @param info 联盟
         */
        void removeWaiting(AdInfo info) {
            if (info != null) {
                AdInfo currentReq = findRequest(waitingRequests, info);
                if (currentReq != null) {
                    waitingRequests.remove(currentReq);
                }
            }
        }

        /**
         * 从请求队列查找广告信息，先按equals查找，找不到再比较requestId
         *
         * @param requests 请求队列
         * @param target   目标要查找的广告信息
         * @return 返回需要查找的信息，查不到返回null
         */
        private AdInfo findRequest(ArrayList<AdInfo> requests, AdInfo target) {
            // The requestId fallback finds an entry that refers to the same request even when
            // equals does not match.
            int index = requests.indexOf(target);
            if (index < 0) {// 如果没找到，手动比较requestId
                for (AdInfo info : requests) {
                    if (info.getRequestId().equals(target.getRequestId())) {
                        return info;
                    }
                }
                return null;
            } else {
                return requests.get(index);
            }
        }

    }

    /**
     * Tracks a task's state: 0 idle or finished, 1 inside run, 2 marked finished while scheduled.
     * Only state 1 counts as running.
     */
    class GuardedRunnable implements Runnable { 

        private Runnable task ;
        int state ;
         
        GuardedRunnable (Runnable task){
            this.task = task ;
        }

        @Override
        public void run() {
            try {
                // The finally resets the state to 0 even when the task throws; errors are printed
                // and not passed on.
                state = 1 ; 
                task.run();
            } catch (Throwable ignore){
                ignore.printStackTrace();
            }finally {
                state = 0 ;
            }
        }

        /**
         * 已结束
         */
        void markFinished(){
            // Lets isRunning report false for a task that is only waiting in the scheduler.
            state = 2 ;
        }

        /**
         * runnable 是否还活跃
         */
         boolean isRunning(){
            return state == 1 ;
        }

    }
}
