/*
 * Runs a playable-ad engine on its own worker thread. takeAd, recordPlay and destroy only post
 * numbered messages, and EngineHandler dispatches those messages to the private steps. At start
 * the list config comes from a disk cache or an HttpRequest fetch. Applying it starts per-ad
 * config downloads and resource downloads, whose callbacks post their results back as further
 * messages. A take that cannot be served at once waits in waitingLoads until a later step serves
 * it with a weighted random ad or fails it through callbackHandler. Network loss parks failed work
 * in retry lists, which a network listener or a delayed check then resumes or fails.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sm.up.decode.UpDecode;
import com.sw.playablead.business.recommend.models.PlayableRecommendedAd;
import com.sw.playablead.business.recommend.models.PlayableRecommendedAdsConfig;
import com.sw.playablead.scene.models.MetaDataModel;
import com.sw.playablead.scene.models.PlayableAdModel;
import com.up.ads.tool.DeviceInfoHelper;
import com.up.ads.tool.down.DownQueue;
import com.up.ads.tool.down.ResQuest;
import com.up.ads.tool.http.UrlQuery;
import com.up.channel.UpAnalysis;
import com.up.channel.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Core engine: loads config (with disk cache), downloads ad configs & resources,
 * manages ad lifecycle, builds ad takes for callers.
 */
final class PlayableRecommendAdEngine implements NetworkChangeListener {

    // ── Instance state ──
    private Handler callbackHandler;
    /**
     * Dedicated looper thread. Every numbered message, and so every step EngineHandler dispatches,
     * runs here in arrival order.
     */
    private HandlerThread workerThread;
    private EngineHandler engineHandler;
    /**
     * Current list config. loadCachedConfig and parseRecommendConfig replace it, and hasReadyAd,
     * isReady and the take steps read it.
     */
    private PlayableRecommendedAdsConfig config;
    private String configName;
    /**
     * True from the start of loadCachedConfig until the list request ends, a fresh cache is found,
     * or the gaid wait gives up. While it is true, loadCachedConfig does nothing, so repeated
     * reloads cannot start a second fetch.
     */
    private boolean configLoading;
    /**
     * Set when the first list config failure event is sent and never cleared, so that event goes
     * out at most once per engine.
     */
    private boolean traceFailReported;
    /**
     * The in-flight list config request. Both of its callbacks set it back to null.
     */
    private HttpRequest recommendRequest;
    /**
     * Ad ids whose per-ad config request is in flight. downloadGameConfig adds them, both
     * callbacks remove them, and a non-empty set keeps isIdle false.
     */
    private Vector<String> configDownloadingIds;
    /**
     * Ad ids whose resource is queued or downloading. ResQuest.name carries the same id, so
     * onDownSuccess and onDownFail can remove it.
     */
    private Vector<String> resourceDownloadingIds;
    /**
     * Take requests that wanted a callback but had no ready ad, or that arrived while the config
     * was stale. notifyLoadSuccess or notifyLoadFailed answers and removes them.
     */
    private Vector<AdTakeRequest> waitingLoads;
    private ConcurrentHashMap<String, AdTakeRequest> pendingLoadMap;
    private DownQueue resourceDownloader;
    /**
     * Resource requests parked after failing offline, at most one per url. onNetworkChanged
     * requeues them on reconnect.
     */
    private Vector<ResQuest> failedResources;
    /**
     * Ads whose config download failed offline with retryCount at most 3. Message 12 retries them;
     * while any remain, isIdle is false and checkAllAdsReady does not start them again.
     */
    private Vector<PlayableRecommendedAd> configRetryAds;
    /**
     * Set when the list config request failed offline. A reconnect clears it and refetches, and
     * while it is set isIdle is false.
     */
    private boolean waitingForNetwork;
    /**
     * True while a message 13 network check is pending, so scheduleNetworkCheck and a reconnect
     * can cancel it first.
     */
    private boolean networkCheckScheduled;
    /**
     * Counts reloadConfig() calls since the last reset. The sixth call without a reset gives up
     * instead of loading.
     */
    private int reloadCount;
    /**
     * Counts failed gaid reads. executeTakeAd resets it when no ad is ready.
     */
    private int gaidRetryCount;
    /**
     * Stays true once a non-empty gaid has been read, so later fetches skip the wait.
     */
    private boolean gaidReady;
    private boolean networkListenerRegistered;

    // ── Constructor ──
    PlayableRecommendAdEngine(String configName, Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
        this.configName = configName;
        this.workerThread = new HandlerThread("PlayableRecommendedAdEngineInternal");
        this.workerThread.start();
        this.engineHandler = new EngineHandler(this.workerThread.getLooper(), this);
        this.configDownloadingIds = new Vector<>();
        this.resourceDownloadingIds = new Vector<>();
        this.pendingLoadMap = new ConcurrentHashMap<>();
        this.configRetryAds = new Vector<>();
        this.waitingLoads = new Vector<>();
        this.resourceDownloader = new DownQueue();
        this.failedResources = new Vector<>();
        // Message 1 runs loadCachedConfig on the worker thread, once every field is assigned.
        this.engineHandler.obtainMessage(1).sendToTarget();
    }

    /**
     * Clears every queued message, including pending takes and delayed retries. It then posts
     * message 2, so releaseEngine runs on the worker thread after any message already being
     * handled.
     */
    public void destroy() {
        this.engineHandler.removeCallbacksAndMessages(null);
        this.engineHandler.obtainMessage(2).sendToTarget();
    }

    /**
     * Message 11 raises the ad's played count in memory and in the cached list config. takeGame
     * skips ads whose count has reached dailyLimit.
     */
    void recordPlay(String recommendAdId) {
        this.engineHandler.obtainMessage(11, recommendAdId).sendToTarget();
    }

    /**
     * The answer comes later through callbackHandler: message 1 with a model on success, message 2
     * on failure. A request without needCallback that finds no ready ad is neither queued nor
     * answered.
     */
    void takeAd(String placementId, int adType, boolean needCallback) {
        AdTakeRequest request = new AdTakeRequest();
        request.placementId = placementId;
        request.adType = adType;
        request.needCallback = needCallback;
        this.engineHandler.obtainMessage(6, request).sendToTarget();
    }

    /**
     * Runs on the caller's thread and reads config directly. It is true when some ad fits adType
     * by matchesAdType and has both its config file and a non-empty resource directory on disk.
     * For example, request type 4 is ready with a cached ad of type 2 or 3, but not with one of
     * type 1.
     */
    boolean hasReadyAd(int adType) {
        if (this.config == null) return false;
        List<PlayableRecommendedAd> ads = this.config.ads;
        if (ads == null || ads.size() <= 0) return false;

        for (int i = 0; i < ads.size(); i++) {
            PlayableRecommendedAd ad = ads.get(i);
            if (matchesAdType(ad.adType, adType)
                    && isConfigCached(ad) && isResourceCached(ad)) return true;
        }
        return false;
    }

    /**
     * Unlike hasReadyAd, it checks no files on disk. The time test passes only when more than ttl
     * seconds have passed since fetchTime, for example 301 against a ttl of 300.
     */
    public boolean isReady() {
        return this.config != null
                && this.config.ads != null
                && this.config.ads.size() != 0
                && AppContextHolder.getContext() != null
                && secondsSince(this.config.fetchTime) > this.config.ttl;
    }

    /**
     * Acts only when a connection comes up. Loss is handled by the failure callbacks, which park
     * work and schedule message 13.
     */
    @Override
    public void onNetworkChanged(boolean connected, boolean isWifi) {
        PlayableLog.log("onNetWorkChanged, connted " + connected + ", wifi " + isWifi, true);
        if (connected) {
            // After a reconnect the pending offline check is dropped, so it cannot fail waiting
            // loads.
            if (this.networkCheckScheduled) {
                this.networkCheckScheduled = false;
                this.engineHandler.removeMessages(13);
            }
            // Resumes the list config fetch that failed offline, unless a load is already running.
            if (this.waitingForNetwork) {
                this.waitingForNetwork = false;
                if (!this.configLoading) {
                    PlayableLog.log("网络恢复后，再次调用 downloadRecommendedConfig()", true);
                    downloadRecommendedConfig();
                }
            }
            // Message 12 retries the per-ad config downloads parked in configRetryAds.
            if (this.configRetryAds != null && this.configRetryAds.size() > 0) {
                PlayableLog.log("网络恢复后，再次发送 MSG_RETRY_GAMECONFIG", true);
                this.engineHandler.sendEmptyMessage(12);
            }
            PlayableLog.log("网络恢复后，互推资源下载失败的数量：" + this.failedResources.size(), true);
            if (this.failedResources.size() > 0) {
                // Copying and then clearing lets onDownFail park a request again without changing
                // the list being walked.
                List<ResQuest> snapshot = new ArrayList<>(this.failedResources);
                this.failedResources.clear();
                for (int i = 0; i < snapshot.size(); i++) {
                    this.resourceDownloader.addDownResQuest(snapshot.get(i));
                }
                if (!this.resourceDownloader.isDowning()) {
                    PlayableLog.log("网络恢复后，互推资源恢复下载", true);
                    this.resourceDownloader.start();
                } else {
                    PlayableLog.log("网络恢复后，互推资源正在下载，失败资源置后进行", true);
                }
            } else if (!this.resourceDownloader.isDowning()
                    || this.resourceDownloader.isHasNext()) {
                this.resourceDownloader.start();
            }
        }
    }

    /**
     * Posts to the engine's thread from a download callback; after release there is none, and the
     * message is dropped.
     */
    private void postToEngine(int what, Object obj) {
        EngineHandler handler = this.engineHandler;
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    /**
     * Runs as message 2. Once engineHandler.release clears its weak reference, later messages are
     * ignored. With engineHandler null, postToEngine and scheduleNetworkCheck do nothing.
     */
    private void releaseEngine() {
        NetworkMonitor.getInstance().removeListener(this);
        // Once this is cleared, notifyLoadFailed becomes a no-op, while notifyLoadSuccess
        // dereferences callbackHandler without checking it.
        this.callbackHandler = null;
        if (this.workerThread != null) {
            // quit lets the current message finish and drops the queued ones.
            this.workerThread.quit();
            this.workerThread = null;
        }
        if (this.engineHandler != null) {
            this.engineHandler.release();
            this.engineHandler = null;
        }
        clearRetryAds();
    }

    /**
     * Takes one of three paths. With no ready ad, the request waits (if it wants a callback) and a
     * reload starts. With a ready ad but a stale config, it waits for the refresh. Otherwise it is
     * served now. The no-ready path resets both counters, so a new take gets fresh reload and gaid
     * attempts; the stale path resets only reloadCount.
     */
    private void executeTakeAd(AdTakeRequest request) {
        if (!hasReadyAd(request.adType)) {
            if (request.needCallback) {
                PlayableLog.log("call executeTakeAd(), need callback", true);
                if (!isWaiting(request)) {
                    addWaitingLoad(request);
                    PlayableLog.log("call executeTakeAd(), insert loadholder , size: "
                            + this.waitingLoads.size(), true);
                }
            }
            this.gaidRetryCount = 0;
            resetReloadCount();
            reloadConfig();
        } else {
            int age = secondsSince(this.config.fetchTime);
            // A stale config is refreshed before serving only if no load is running; during a load
            // the current config is used.
            if (!this.configLoading && age > this.config.ttl) {
                if (!isWaiting(request)) {
                    addWaitingLoad(request);
                    PlayableLog.log("call executeTakeAd(), insert loadholder , size: "
                            + this.waitingLoads.size(), true);
                }
                resetReloadCount();
                reloadConfig();
            } else {
                PlayableLog.log("call executeTakeAd(), is game ready", true);
                takeGame(request);
                // After serving, missing downloads are topped up unless a load is running, because
                // a finished load reaches applyConfig, which starts them.
                if (!this.configLoading) {
                    checkAllAdsReady();
                }
            }
        }
    }

    /**
     * Message 1 and every reloadConfig() call lead here. A fresh cache is applied through message
     * 3 without network access. An expired cache file is deleted, and a missing, empty, expired or
     * unparsable cache calls downloadRecommendedConfig, whose callbacks or gaid give-up clear
     * configLoading.
     */
    private void loadCachedConfig() {
        if (!this.configLoading) {
            this.configLoading = true;
            this.waitingForNetwork = false;
            Context ctx = AppContextHolder.getContext();
            if (ctx != null) {
                String cachePath = CachePaths.getConfigPath(ctx, this.configName + ".json");
                String cached = FileStore.read(cachePath);
                if (!TextUtils.isEmpty(cached)) {
                    this.config = ConfigParser.parseAdsConfig(cached);
                    if (this.config != null) {
                        int age = secondsSince(this.config.fetchTime);
                        // Example: fetched 400 s ago with a ttl of 300, 400 > 300, so the file is
                        // removed and a fresh copy fetched. At exactly 300 s the cache is still
                        // used.
                        if (age > this.config.ttl) {
                            PlayableLog.log("executeLoad() 配置已失效,重新下载配置, diftime: "
                                    + age + ", ttl: " + this.config.ttl, true);
                            File f = new File(cachePath);
                            if (f.exists()) {
                                f.delete();
                            }
                            downloadRecommendedConfig();
                        } else {
                            PlayableLog.log("executeLoad() 读取缓存配置...", true);
                            this.configLoading = false;
                            this.engineHandler.obtainMessage(3, this.config).sendToTarget();
                        }
                    } else {
                        PlayableLog.log("executeLoad() 缓存配置文件损坏，重新下载...", true);
                        downloadRecommendedConfig();
                    }
                } else {
                    PlayableLog.log("executeLoad() 无缓存配置，开始下载配置...", true);
                    downloadRecommendedConfig();
                }
            }
        }
    }

    /**
     * Counts the attempt and loads again while the count is at most 5. Starting from 0, calls one
     * to five load, and the sixth gives up through giveUpReload, which answers waiting loads in
     * mode 2. A call made while configLoading is true only counts.
     */
    private void reloadConfig() {
        PlayableLog.log("call executeReload() " + this.reloadCount, true);
        this.reloadCount++;
        if (this.reloadCount <= 5) {
            loadCachedConfig();
        } else {
            giveUpReload();
        }
    }

    /**
     * A response counts as an HTML error page only when all five markers appear literally. Text
     * missing any one of them, or with attributes inside the html or body tag, passes this test.
     */
    private boolean isErrorPage(String httpText) {
        return !TextUtils.isEmpty(httpText)
                && httpText.contains("<!DOCTYPE html>")
                && httpText.contains("<html>")
                && httpText.contains("</html>")
                && httpText.contains("<body>")
                && httpText.contains("</body>");
    }

    /**
     * Message 5 with the raw body of the list request. The body is decoded before parsing. The
     * cache file receives what extractConfigJson returns from the decoded text, while
     * loadCachedConfig later parses that file with no decode step.
     */
    private void parseRecommendConfig(String raw) {
        PlayableLog.log("executeRecommendConfigParse() config got, start to check it...", true);
        if (TextUtils.isEmpty(raw) || isErrorPage(raw)) {
            PlayableLog.log("executeRecommendConfigParse() response error context, so try to run executeReload()", true);
            reloadConfig();
        } else {
            String decoded = UpDecode.decodeTextForString(raw, null);
            this.config = ConfigParser.parseAdsConfig(decoded);
            if (this.config == null) {
                PlayableLog.log("executeRecommendConfigParse() fail to parse config, so try to run executeReload()", true);
                reloadConfig();
            } else {
                // A good parse ends the retry series, so later failures get five new attempts.
                resetReloadCount();
                String encodedPayload = ConfigParser.extractConfigJson(decoded);
                Context ctx = AppContextHolder.getContext();
                if (ctx != null) {
                    // Analytics is set up with the ids from the config before the events below are
                    // tracked.
                    UpAnalysis.init(ctx,
                            String.valueOf(this.config.analyticsId),
                            String.valueOf(this.config.analyticsSecret));
                    PlayableEventTracker.trackConfigDownloadOk(ctx, "");
                    saveAdIds(ctx, this.config);
                    String savePath = CachePaths.getConfigPath(ctx,
                            this.configName + ".json");
                    PlayableLog.log("executeRecommendConfigParse() saved path: " + savePath, true);
                    if (savePath != null) {
                        FileStore.write(encodedPayload, savePath);
                    }
                    PlayableLog.log("executeRecommendConfigParse(),send MSG_REQUEST_GAMES 下载互动广告(配置与资源)...", true);
                    // Message 3 applies the config on this same thread after this step returns.
                    this.engineHandler.obtainMessage(3, this.config).sendToTarget();
                }
            }
        }
    }

    /**
     * Message 4, for a list request that failed while the network was up. The reload counts as one
     * of the five attempts.
     */
    private void onRecommendConfigFailed() {
        PlayableLog.log("call executeRecommendedConfigLoadFailed() tracefail: " + this.traceFailReported, true);
        reloadConfig();
        if (!this.traceFailReported) {
            this.traceFailReported = true;
            Context ctx = AppContextHolder.getContext();
            if (ctx != null) {
                PlayableEventTracker.trackConfigDownloadNok(ctx, "");
            }
        }
    }

    /**
     * Message 12. The list is copied and cleared first, since a failing download can add the same
     * ad back. Ads keep their retryCount, so each ad is retried offline at most three times in
     * all.
     */
    private void retryPendingAds() {
        if (this.configRetryAds != null && this.configRetryAds.size() > 0) {
            ArrayList<PlayableRecommendedAd> retryList = new ArrayList<>(this.configRetryAds);
            this.configRetryAds.clear();
            Iterator<PlayableRecommendedAd> iter = retryList.iterator();
            while (iter.hasNext()) {
                PlayableRecommendedAd ad = iter.next();
                if (!isConfigCached(ad)) {
                    downloadGameConfig(ad);
                }
            }
        }
    }

    /**
     * Message 13, posted 10 s after a failure seen offline. If the network is still down, loads
     * that now have a ready ad are served and every remaining one fails, so callers do not wait
     * for a reconnect. If the network is back, nothing happens here.
     */
    private void checkNetworkAndNotify() {
        PlayableLog.log("call executeCheckNetwork()  ", true);
        Context ctx = AppContextHolder.getContext();
        if (ctx != null && !Util.isNetworkAvailable(ctx)) {
            reloadConfig(1);
            PlayableLog.log("call executeCheckNetwork()  left failed call size: "
                    + this.waitingLoads.size(), true);
            if (this.waitingLoads.size() > 0) {
                ArrayList<AdTakeRequest> pending = new ArrayList<>(this.waitingLoads);
                Iterator<AdTakeRequest> iter = pending.iterator();
                while (iter.hasNext()) {
                    // If callbackHandler is null after release, notifyLoadFailed removes nothing,
                    // and the clear below empties the list anyway.
                    notifyLoadFailed(iter.next());
                }
                if (this.waitingLoads.size() > 0) {
                    this.waitingLoads.clear();
                }
            }
        }
    }

    /**
     * Message 3, from the cache or a fresh fetch. Paths are filled before any file check, and old
     * retries are dropped. Each ad missing its config or resource gets a download. If at least one
     * ad is fully cached, mode 2 runs at once; loads still without a ready ad then fail only if
     * isIdle, which is false while the downloads started here run.
     */
    private void applyConfig(PlayableRecommendedAdsConfig result) {
        fillAdPaths(result);
        PlayableAdManager.getInstance().saveAds(
                AppContextHolder.getContext(), result.ads);
        List<PlayableRecommendedAd> ads = result.ads;
        clearRetryAds();
        if (ads != null && ads.size() > 0) {
            boolean hasReady = false;
            for (int i = 0; i < ads.size(); i++) {
                PlayableRecommendedAd ad = ads.get(i);
                boolean configReady = isConfigCached(ad);
                boolean resourceReady = isResourceCached(ad);
                if (!configReady) {
                    downloadGameConfig(ad);
                }
                if (!resourceReady) {
                    downloadGameResource(ad);
                }
                if (configReady && resourceReady) {
                    hasReady = true;
                }
            }
            if (hasReady) {
                reloadConfig(2);
            }
        }
    }

    /**
     * Message 8, after a resource download finishes. parseFileResult gets the request and the
     * resource root. A result of 0 answers waiting loads in mode 2; any other result uses mode 0,
     * which fails them only once the engine is idle.
     */
    private void cacheResource(Object msgObj) {
        resetReloadCount();
        ResQuest done = (ResQuest) msgObj;
        Context ctx = AppContextHolder.getContext();
        if (ctx != null) {
            String cacheRoot = CachePaths.getResourceRoot(ctx);
            int result = PlayableAdManager.getInstance()
                    .parseFileResult(ctx, done, cacheRoot);
            PlayableLog.log("call executeCacheResource() parseFileResult: " + result, true);
            if (result == 0) {
                reloadConfig(2);
            } else {
                reloadConfig(0);
            }
        }
    }

    /**
     * Message 9, sent after a resource is given up. It only records an event and leaves waiting
     * loads to later steps.
     */
    private void onResourceDownloadFailed(String name) {
        PlayableLog.log("call executeResourceDownloadFailed() name: " + name, true);
        Context ctx = AppContextHolder.getContext();
        if (ctx != null) {
            PlayableEventTracker.trackAdDownloadNok(ctx, name, "");
        }
    }

    /**
     * Starts downloads for every ad still missing files, skipping configs already in flight or
     * parked for retry. Resources start only when nothing is parked as failed and the queue has
     * nothing pending.
     */
    private void checkAllAdsReady() {
        PlayableLog.log("call toCheckAllAdsDone() ", true);
        fillAdPaths(this.config);
        List<PlayableRecommendedAd> ads = this.config.ads;
        if (ads != null && ads.size() > 0) {
            for (int i = 0; i < ads.size(); i++) {
                PlayableRecommendedAd ad = ads.get(i);
                boolean configCached = isConfigCached(ad);
                boolean resourceCached = isResourceCached(ad);
                if (!configCached && !this.configDownloadingIds.contains(ad.adId)
                        && !this.configRetryAds.contains(ad)) {
                    PlayableLog.log("toCheckAllAdsDone() now run downloadGameConfig()  ", true);
                    downloadGameConfig(ad);
                }
                if (!resourceCached && this.failedResources.size() == 0
                        && !this.resourceDownloader.isHasNext()) {
                    PlayableLog.log("toCheckAllAdsDone() now run downloadGameResource()  ", true);
                    downloadGameResource(ad);
                }
            }
        }
    }

    /**
     * A config counts as cached when a file named by adId plus ".json" exists under
     * CachePaths.getFilePath. With no context it never counts as cached.
     */
    private boolean isConfigCached(PlayableRecommendedAd ad) {
        Context ctx = AppContextHolder.getContext();
        return ctx != null
                ? new File(CachePaths.getFilePath(ctx, ad.adId + ".json")).exists()
                : false;
    }

    /**
     * A resource counts as cached when its directory exists and lists at least one entry. An empty
     * directory, or list returning null, counts as missing.
     */
    private boolean isResourceCached(PlayableRecommendedAd ad) {
        Context ctx = AppContextHolder.getContext();
        if (ctx != null) {
            String dir = CachePaths.getDir(ctx, ad.getFileName());
            File d = new File(dir);
            if (d.exists()) {
                String[] items = d.list();
                if (items != null && items.length > 0) return true;
            }
        }
        return false;
    }

    /**
     * True when the engine is not waiting for the network for the list config, has no parked or
     * in-flight config download, has no resource id marked downloading and has no config load
     * running. Modes 0 and 2 fail waiting loads only then.
     */
    private boolean isIdle() {
        return !this.waitingForNetwork
                && this.configRetryAds.size() == 0
                && this.configDownloadingIds.size() == 0
                && this.resourceDownloadingIds.size() == 0
                && !this.configLoading;
    }

    /**
     * Matches by url only, so entries with a null url never match.
     */
    private ResQuest findFailedResource(String url) {
        Iterator<ResQuest> iter = this.failedResources.iterator();
        while (iter.hasNext()) {
            ResQuest q = iter.next();
            if (q.url != null && q.url.equals(url)) return q;
        }
        return null;
    }

    /**
     * Each ad has at most one config request at a time, keyed by adId. The host comes from a
     * system property with a built-in default, chosen by whether PlayableAdManager reports this
     * business as abroad. The query carries the package, SDK version, ad type and ad id.
     */
    private void downloadGameConfig(final PlayableRecommendedAd ad) {
        if (!this.configDownloadingIds.contains(ad.adId)) {
            this.configDownloadingIds.add(ad.adId);
            Context ctx = AppContextHolder.getContext();
            if (ctx != null) {
                String pkg = ctx.getPackageName();
                boolean overseas = PlayableAdManager.getInstance().isAbroad("PlayableRecommendedAd");
                Uri.Builder builder = Uri.parse(
                        overseas ? System.getProperty("playable.recommend.host", "https://playable-api.adsvendor.example")
                                : System.getProperty("playable.recommend.host.cn", "https://playable-api-cn.adsvendor.example"))
                        .buildUpon();
                builder.appendEncodedPath("video_ads");
                String fullUrl = builder.toString()
                        + "?__pkg=" + pkg
                        + "&__sdk_ver=" + CachePaths.SDK_VERSION
                        + "&__ad_business=recommend"
                        + "&ht_ad_type=" + ad.adType
                        + "&__ad_id=" + ad.adId;

                // Validates the body in the callback and passes only a valid one to message 7.
                // Invalid content goes straight to giveUpConfigDownload without another attempt.
                RequestCallbacks.SuccessCallback onSuccess = new RequestCallbacks.SuccessCallback() {
                    @Override
                    public void onSuccess(Object config) {
                        onConfigReceived((String) config);
                    }

                    public void onConfigReceived(String configStr) {
                        PlayableRecommendAdEngine.this.configDownloadingIds.remove(ad.adId);
                        if (!PlayableRecommendAdEngine.this.isConfigValid(configStr, true)) {
                            PlayableLog.log("互动广告" + ad.adName + "配置下载内容不正确...", true);
                            PlayableRecommendAdEngine.this.giveUpConfigDownload(ad);
                        } else {
                            ConfigResult result = new ConfigResult();
                            result.ad = ad;
                            result.configJson = configStr;
                            PlayableRecommendAdEngine.this.postToEngine(7, result);
                        }
                    }
                };

                // Retries happen only offline. Each offline failure raises the ad's retryCount;
                // while it is at most 3, the ad is parked for message 12 or a reconnect, and a 10
                // s check is scheduled. The fourth offline failure, any failure while online, or a
                // missing context drops the ad and calls giveUpConfigDownload.
                RequestCallbacks.FailureCallback onFailure = new RequestCallbacks.FailureCallback() {
                    @Override
                    public void onError() {
                        PlayableLog.log("互动广告" + ad.adName + "配置下载失败，准备重新下载...", true);
                        PlayableRecommendAdEngine.this.configDownloadingIds.remove(ad.adId);
                        Context ctx = AppContextHolder.getContext();
                        if (ctx != null && PlayableRecommendAdEngine.this.configRetryAds != null
                                && !Util.isNetworkAvailable(ctx)) {
                            PlayableLog.log("downloadGameConfig() net is no ready, wait it resume ", true);
                            PlayableRecommendAdEngine.this.registerNetworkListener();
                            ad.retryCount++;
                            if (ad.retryCount <= 3) {
                                if (!PlayableRecommendAdEngine.this.configRetryAds.contains(ad)) {
                                    PlayableRecommendAdEngine.this.configRetryAds.add(ad);
                                }
                                PlayableRecommendAdEngine.this.scheduleNetworkCheck();
                            } else {
                                if (PlayableRecommendAdEngine.this.configRetryAds.contains(ad)) {
                                    PlayableRecommendAdEngine.this.configRetryAds.remove(ad);
                                }
                                PlayableRecommendAdEngine.this.giveUpConfigDownload(ad);
                            }
                        } else {
                            if (PlayableRecommendAdEngine.this.configRetryAds.contains(ad)) {
                                PlayableRecommendAdEngine.this.configRetryAds.remove(ad);
                            }
                            PlayableRecommendAdEngine.this.giveUpConfigDownload(ad);
                        }
                    }
                };

                // The body is the app info map written as a query string and encoded with
                // encodeTextForString. Responses are decoded with decodeTextForString in
                // isConfigValid and takeGame.
                HashMap<String, String> appInfo = AppInfoBuilder.buildAppInfo(ctx, this.configName);
                String body = UpDecode.encodeTextForString(
                        new UrlQuery().addParams((Map) appInfo).toString(), null);
                PlayableLog.log("downloadGameConfig() down ad config  url: " + fullUrl, true);
                PlayableLog.log("downloadGameConfig() down ad config body: " + body, true);
                PlayableLog.log("downloadGameConfig() down ad config isOverseas: " + overseas, true);
                HttpRequest request = new HttpRequest(fullUrl);
                request.setBody(body);
                request.setSuccessListener(onSuccess);
                request.setErrorListener(onFailure);
                request.startRequest();
            }
        }
    }

    /**
     * Resource downloads are keyed by adId, so a second call for the same ad is ignored while the
     * first is queued or running. Any parked failed request for the same url is removed first, so
     * a reconnect does not queue it twice.
     */
    private void downloadGameResource(PlayableRecommendedAd ad) {
        if (!this.resourceDownloadingIds.contains(ad.adId)) {
            this.resourceDownloadingIds.add(ad.adId);
            if (this.failedResources.size() > 0) {
                ResQuest existing = findFailedResource(ad.url);
                if (existing != null) {
                    this.failedResources.remove(existing);
                }
            }
            // Nothing is queued without a savePath; fillAdPaths sets it for each ad whenever a
            // context exists.
            if (!TextUtils.isEmpty(ad.savePath)) {
                // Example: adName "puzzle" is saved as savePath, a separator and "puzzle.zgp"; a
                // name with any dot, such as "a.zip", is kept as is. parseInt throws
                // NumberFormatException if fileSize is not a plain decimal integer.
                String fileName = ad.adName;
                if (!fileName.contains(".")) fileName = fileName + ".zgp";
                ResQuest req = new ResQuest();
                req.url = ad.url;
                req.fileSize = Integer.parseInt(ad.fileSize);
                req.savepath = ad.savePath + File.separator + fileName;
                // name carries adId, which the download callbacks use to clear
                // resourceDownloadingIds and to report the ad.
                req.name = ad.adId;
                req.processCallback = this.downCallback;
                this.resourceDownloader.addDownResQuest(req);
                if (!this.resourceDownloader.isDowning()) {
                    this.resourceDownloader.start();
                }
            }
        }
    }

    /**
     * Fetches the list config. Until a gaid has been read once, it reads the gaid, sleeps 200 ms
     * on the worker thread and reads once more. If the gaid is still empty, it clears
     * configLoading and schedules message 10 after 200 ms. On the seventh failed try
     * (gaidRetryCount 7 > 6) it stops and answers waiting loads in mode 2.
     */
    private void downloadRecommendedConfig() {
        Context ctx = AppContextHolder.getContext();
        if (ctx != null) {
            if (!this.gaidReady) {
                String gaid = DeviceInfoHelper.getGaid(ctx);
                if (TextUtils.isEmpty(gaid)) {
                    try {
                        PlayableLog.log("gaid is empty, wait it got ...", true);
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        gaid = DeviceInfoHelper.getGaid(ctx);
                    }
                }
                if (TextUtils.isEmpty(gaid)) {
                    PlayableLog.log("gaid is still empty, so wait next time", true);
                    this.configLoading = false;
                    this.gaidRetryCount++;
                    if (this.gaidRetryCount > 6) {
                        PlayableLog.log("gaid is still empty, but did try many times, so give up.", true);
                        reloadConfig(2);
                    } else {
                        // Resetting here keeps gaid waits from using up the five reload attempts.
                        resetReloadCount();
                        scheduleReloadConfig();
                    }
                    return;
                }
                PlayableLog.log("gaid has got ...", true);
                this.gaidReady = true;
            }

            boolean overseas = PlayableAdManager.getInstance().isAbroad("PlayableRecommendedAd");
            Uri.Builder builder = Uri.parse(
                    overseas ? System.getProperty("playable.recommend.host", "https://playable-api.adsvendor.example")
                                : System.getProperty("playable.recommend.host.cn", "https://playable-api-cn.adsvendor.example"))
                    .buildUpon();
            builder.appendEncodedPath("hutui_ads");
            String url = builder.toString()
                    + "?__pkg=" + ctx.getPackageName()
                    + "&__sdk_ver=" + CachePaths.SDK_VERSION;

            // One request object is reused while it runs, so overlapping calls do not start a
            // second fetch. The callbacks set it to null, so the next call builds a fresh one.
            if (this.recommendRequest == null) {
                this.recommendRequest = new HttpRequest(url);
            }
            if (!this.recommendRequest.isRequesting()) {
                // Clears configLoading and the request, then hands the body to message 5, so
                // parsing happens on the engine thread.
                RequestCallbacks.SuccessCallback onSuccess = new RequestCallbacks.SuccessCallback() {
                    @Override
                    public void onSuccess(Object configResult) {
                        onConfigReceived((String) configResult);
                    }

                    public void onConfigReceived(String configStr) {
                        PlayableRecommendAdEngine.this.configLoading = false;
                        PlayableRecommendAdEngine.this.recommendRequest = null;
                        PlayableRecommendAdEngine.this.postToEngine(5, configStr);
                    }
                };

                // An offline failure waits for the network: it adds the listener, schedules a 10 s
                // check and sets waitingForNetwork. An online failure goes to message 4, which
                // counts a reload attempt.
                RequestCallbacks.FailureCallback onFailure = new RequestCallbacks.FailureCallback() {
                    @Override
                    public void onError() {
                        PlayableLog.log("downloadRecommendedConfig() request fail: ", true);
                        PlayableRecommendAdEngine.this.configLoading = false;
                        PlayableRecommendAdEngine.this.recommendRequest = null;
                        Context ctx = AppContextHolder.getContext();
                        if (ctx != null && !Util.isNetworkAvailable(ctx)) {
                            PlayableLog.log("downloadRecommendedConfig() net is no ready, wait to resume: ", true);
                            PlayableRecommendAdEngine.this.registerNetworkListener();
                            PlayableRecommendAdEngine.this.waitingForNetwork = true;
                            PlayableRecommendAdEngine.this.scheduleNetworkCheck();
                        } else {
                            PlayableRecommendAdEngine.this.postToEngine(4, null);
                        }
                    }
                };

                HashMap<String, String> appInfo = AppInfoBuilder.buildAppInfo(ctx, this.configName);
                String body = UpDecode.encodeTextForString(
                        new UrlQuery().addParams((Map) appInfo).toString(), null);
                this.recommendRequest.setBody(body);
                this.recommendRequest.setSuccessListener(onSuccess);
                this.recommendRequest.setErrorListener(onFailure);
                this.recommendRequest.startRequest();
                PlayableLog.log("downloadRecommendedConfig()  url: " + url, true);
                PlayableLog.log("downloadRecommendedConfig() body: " + body, true);
                PlayableLog.log("downloadRecommendedConfig() zone: " + overseas, true);
            }
        }
    }

    /**
     * Truncates toward zero, so 125,900 ms gives 125. A timestamp in the future gives a negative
     * age, which is below any non-negative ttl.
     */
    private int secondsSince(long timestamp) {
        return (int) ((System.currentTimeMillis() - timestamp) / 1000L);
    }

    private void takeRandomAd(AdTakeRequest request, ArrayList<PlayableRecommendedAd> candidates, int totalWeight) {
        PlayableLog.log("call takeGameRandomly()", true);
        // Picks 1..totalWeight inclusive. With weights 2 and 3 (total 5), rolls 1-2 take the first
        // ad and 3-5 the second. totalWeight must be > 0 or nextInt throws; takeGame checks this
        // first.
        int rand = new Random().nextInt(totalWeight) + 1;
        int accumulated = 0;
        for (int i = 0; i < candidates.size(); i++) {
            PlayableRecommendedAd seq = candidates.get(i);
            accumulated += seq.weight;
            if (rand <= accumulated) {
                takeGame(request, seq);
                return;
            }
        }
    }

    /**
     * Builds the pool for a request. Ads at their daily limit are skipped. A type-matching ad
     * missing its resource, or else its config, starts that download and is left out. Only ads
     * with both files add their weight. If the pool is empty or the weights sum to 0, the request
     * fails at once.
     */
    private void takeGame(AdTakeRequest request) {
        List<PlayableRecommendedAd> ads = this.config.ads;
        ArrayList<PlayableRecommendedAd> eligible = new ArrayList<>();
        int totalWeight = 0;

        for (int i = 0; i < ads.size(); i++) {
            PlayableRecommendedAd ad = ads.get(i);
            if (ad.playedTimes >= ad.dailyLimit) {
                PlayableLog.log("互动广告" + ad.adName + "今日播放次数已达上限", true);
            } else if (matchesAdType(ad.adType, request.adType)) {
                if (!isResourceCached(ad)) {
                    downloadGameResource(ad);
                } else if (!isConfigCached(ad)) {
                    downloadGameConfig(ad);
                } else {
                    totalWeight += ad.weight;
                    eligible.add(ad);
                }
            }
        }

        if (eligible.size() > 0 && totalWeight > 0) {
            takeRandomAd(request, eligible, totalWeight);
        } else {
            notifyLoadFailed(request);
        }
    }

    /**
     * Reads the chosen ad's cached config, decodes it, parses it into a MetaDataModel and binds
     * the config name, placement and type to it. For an ad of type 3 the models are scanned until
     * one fits the request by matchesAdTypeFallback; for any other type the first model is used. A
     * config that fails to parse is deleted and downloaded again, and this request fails.
     */
    private void takeGame(AdTakeRequest request, PlayableRecommendedAd selected) {
        String configPath = CachePaths.getFilePath(
                AppContextHolder.getContext(), selected.adId + ".json");
        PlayableLog.log("call takeGame()， adConfigPath：" + configPath, true);
        String rawConfig = FileStore.read(configPath);
        String decoded = UpDecode.decodeTextForString(rawConfig, null);
        MetaDataModel metaData = ConfigParser.parse(decoded);

        if (metaData != null) {
            metaData.bind(
                    this.configName, request.placementId,
                    request.adType, "");
            fillResourcePaths(metaData);
            List<PlayableAdModel> adModels = metaData.ads;
            PlayableAdModel chosen = null;

            if (selected.adType == 3) {
                if (adModels != null) {
                    for (int i = 0; i < adModels.size(); i++) {
                        chosen = adModels.get(i);
                        if (matchesAdTypeFallback(chosen.adType, request.adType)) break;
                    }
                }
            } else {
                chosen = adModels.get(0);
            }
            if (chosen != null) {
                chosen.recommendAdId = selected.adId;
                prepareGame(selected.adId, request, chosen);
            } else {
                notifyLoadFailed(request);
            }
        } else {
            File badConfig = new File(configPath);
            if (badConfig.exists()) {
                badConfig.delete();
            }
            downloadGameConfig(selected);
            notifyLoadFailed(request);
        }
    }

    /**
     * Each model's resource dir is the cache dir named by its fileName, and its temp dir is that
     * name under the "temp" cache dir.
     */
    private void fillResourcePaths(MetaDataModel metaData) {
        List<PlayableAdModel> adModels = metaData.ads;
        if (adModels != null && adModels.size() > 0) {
            for (int i = 0; i < adModels.size(); i++) {
                PlayableAdModel model = adModels.get(i);
                Context ctx = AppContextHolder.getContext();
                if (ctx != null) {
                    model.resourceDir = CachePaths.getDir(ctx, model.fileName);
                    model.tempDir = CachePaths.getDir(ctx, "temp")
                            + File.separator + model.fileName;
                }
            }
        }
    }

    /**
     * Gives every ad a savePath, the download target under the temp cache dir, and a resourceDir,
     * the cache dir isResourceCached checks. Both come from getFileName.
     */
    private void fillAdPaths(PlayableRecommendedAdsConfig cfg) {
        Context ctx = AppContextHolder.getContext();
        if (ctx != null && cfg != null) {
            List<PlayableRecommendedAd> ads = cfg.ads;
            if (ads != null && ads.size() > 0) {
                for (int i = 0; i < ads.size(); i++) {
                    PlayableRecommendedAd ad = ads.get(i);
                    String tempDir = CachePaths.getDir(ctx, "temp") + File.separator;
                    ad.savePath = tempDir + ad.getFileName();
                    ad.resourceDir = CachePaths.getDir(ctx, ad.getFileName());
                }
            }
        }
    }

    private void resetReloadCount() {
        this.reloadCount = 0;
    }

    /**
     * takeGame calls this only with a non-null model, so from there it always reports success.
     */
    private void prepareGame(String adId, AdTakeRequest request, PlayableAdModel model) {
        PlayableLog.log("call prepareGame()， playableAdModel：" + model, true);
        if (model != null) {
            notifyLoadSuccess(adId, request, model);
        } else {
            notifyLoadFailed(request);
        }
    }

    /**
     * Message 1 to the caller carries adId, placement, model and needCallback. Every waiting entry
     * with the same placement and type is removed first, so one success also answers duplicates.
     * With no context nothing is sent.
     */
    private void notifyLoadSuccess(String adId, AdTakeRequest request, PlayableAdModel model) {
        Context ctx = AppContextHolder.getContext();
        if (ctx != null) {
            removeWaitingLoad(request);
            GameLoadParams params = new GameLoadParams();
            params.adId = adId;
            params.placementId = request.placementId;
            params.model = model;
            params.needCallback = request.needCallback;
            this.callbackHandler.obtainMessage(1, params).sendToTarget();
        }
    }

    /**
     * Sends message 2 with only placement and needCallback. After release, callbackHandler is
     * null, so nothing is sent and the request stays queued.
     */
    private void notifyLoadFailed(AdTakeRequest request) {
        if (this.callbackHandler != null) {
            PlayableLog.log("call notifyLoadFailed() at: " + request.placementId, true);
            removeWaitingLoad(request);
            GameLoadParams params = new GameLoadParams();
            params.placementId = request.placementId;
            params.needCallback = request.needCallback;
            this.callbackHandler.obtainMessage(2, params).sendToTarget();
        }
    }

    /**
     * Reports the ad ids as a JSON array string, passed through TextEncoder.encode before
     * tracking. An empty list gives "[]".
     */
    private void saveAdIds(Context ctx, PlayableRecommendedAdsConfig cfg) {
        List<PlayableRecommendedAd> ads = cfg.ads;
        JSONArray ids = new JSONArray();
        for (int i = 0; i < ads.size(); i++) {
            ids.put(ads.get(i).adId);
        }
        String encoded = TextEncoder.encode(ids.toString());
        PlayableEventTracker.trackAdList(ctx, encoded, "");
    }

    /**
     * Type 3 fits every request; request type 4 also takes type 2, and request type 3 takes type
     * 1. So request 3 matches ad types 1 and 3, request 4 matches 2 and 3, and any other request
     * type matches only type-3 ads.
     */
    private boolean matchesAdType(int adType, int requestType) {
        return adType == 3
                || (requestType == 4 && adType == 2)
                || (requestType == 3 && adType == 1);
    }

    /**
     * Same pairs without the type-3 wildcard. It picks a model inside a type-3 ad.
     */
    private boolean matchesAdTypeFallback(int adType, int requestType) {
        return (requestType == 4 && adType == 2)
                || (requestType == 3 && adType == 1);
    }

    /**
     * True only when the text, after an optional decode, is non-empty, is not an HTML error page,
     * and parses as a JSON object whose "code" is 200. A missing code reads as 0. Decode or JSON
     * errors are printed and give false.
     */
    private boolean isConfigValid(String rawConfig, boolean needDecode) {
        if (!TextUtils.isEmpty(rawConfig) && !isErrorPage(rawConfig)) {
            try {
                String json = needDecode ? UpDecode.decodeTextForString(rawConfig, null) : rawConfig;
                if (!TextUtils.isEmpty(json) && !isErrorPage(json)) {
                    JSONObject obj = new JSONObject(json);
                    int code = obj.optInt("code");
                    if (code == 200) return true;
                    String msg = obj.optString("msg");
                    PlayableLog.log("call isGameConfigRight() Ad Config 内容不正确，code: " + code, true);
                    PlayableLog.log("call isGameConfigRight() Ad Config 内容不正确，msg: " + msg, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Message 10 runs reloadConfig() 200 ms later, which goes through loadCachedConfig again.
     */
    private void scheduleReloadConfig() {
        this.engineHandler.sendEmptyMessageDelayed(10, 200L);
    }

    /**
     * Matches by adType and placementId value rather than object identity, so a second take for
     * the same placement and type is not queued twice.
     */
    private boolean isWaiting(AdTakeRequest request) {
        if (this.waitingLoads != null) {
            Iterator<AdTakeRequest> iter = this.waitingLoads.iterator();
            while (iter.hasNext()) {
                AdTakeRequest w = iter.next();
                if (w.adType == request.adType
                        && w.placementId.equals(request.placementId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void addWaitingLoad(AdTakeRequest request) {
        if (this.waitingLoads != null && !this.waitingLoads.contains(request)) {
            this.waitingLoads.add(request);
        }
    }

    /**
     * Removes every queued request with the same type and placement, not just the given object.
     */
    private void removeWaitingLoad(AdTakeRequest request) {
        if (this.waitingLoads.size() > 0) {
            List<AdTakeRequest> matches = new ArrayList<>();
            Iterator<AdTakeRequest> iter = this.waitingLoads.iterator();
            while (iter.hasNext()) {
                AdTakeRequest w = iter.next();
                if (w.adType == request.adType
                        && w.placementId.equals(request.placementId)) {
                    matches.add(w);
                }
            }
            if (matches.size() > 0) {
                this.waitingLoads.removeAll(matches);
            }
        }
    }

    /**
     * Replaces any pending check, so the 10 s delay restarts from the latest failure.
     */
    private void scheduleNetworkCheck() {
        PlayableLog.log("toCheckNetworkAfterSometime() send: " + this.networkCheckScheduled, true);
        // A download that fails after destroy finds the engine released.
        if (this.engineHandler == null) {
            return;
        }
        if (this.networkCheckScheduled) {
            this.engineHandler.removeMessages(13);
        }
        this.engineHandler.sendEmptyMessageDelayed(13, 10000L);
        this.networkCheckScheduled = true;
    }

    /**
     * Reached after five failed reload attempts. Waiting loads with a ready ad are served, and the
     * rest fail if the engine is idle.
     */
    private void giveUpReload() {
        PlayableLog.log("call giveUpReload()", true);
        reloadConfig(2);
    }

    /**
     * Fails waiting loads only when no config is in flight or parked for retry, this ad's config
     * is absent and no ad of its type is ready. Then each waiting request whose own type has no
     * ready ad fails; the others stay for later steps.
     */
    private void giveUpConfigDownload(PlayableRecommendedAd ad) {
        PlayableLog.log("call giveUpDownConfig()", true);
        if (ad != null) {
            PlayableLog.log("giveUpDownConfig adId " + ad.adId, true);
            PlayableLog.log("giveUpDownConfig ad_name " + ad.adName, true);
            PlayableLog.log("giveUpDownConfig resource_url " + ad.url, true);
            if (this.waitingLoads.size() > 0
                    && this.configDownloadingIds.size() == 0
                    && this.configRetryAds.size() == 0
                    && !isConfigCached(ad)
                    && !hasReadyAd(ad.adType)) {
                List<AdTakeRequest> stillWaiting = new ArrayList<>();
                Iterator<AdTakeRequest> iter = this.waitingLoads.iterator();
                while (iter.hasNext()) {
                    AdTakeRequest w = iter.next();
                    if (!hasReadyAd(w.adType)) {
                        stillWaiting.add(w);
                    }
                }
                if (stillWaiting.size() > 0) {
                    Iterator<AdTakeRequest> fail = stillWaiting.iterator();
                    while (fail.hasNext()) {
                        notifyLoadFailed(fail.next());
                    }
                }
            }
        }
    }

    /**
     * Mode 1 serves waiting loads that now have a ready ad. Mode 0 fails them once the engine is
     * idle. Mode 2 does both, serving when possible and otherwise failing if idle. The loop
     * iterates a copy because takeGame and notifyLoadFailed remove entries from waitingLoads.
     */
    private void reloadConfig(int notifyType) {
        PlayableLog.log("call notifyWaitingLoaderAfterReady(), notify: "
                + notifyType + ", size: " + this.waitingLoads.size(), true);
        if (this.waitingLoads.size() > 0) {
            ArrayList<AdTakeRequest> copy = new ArrayList<>(this.waitingLoads);
            Iterator<AdTakeRequest> iter = copy.iterator();
            if (notifyType == 1) {
                while (iter.hasNext()) {
                    AdTakeRequest w = iter.next();
                    if (hasReadyAd(w.adType)) {
                        takeGame(w);
                    }
                }
            } else if (notifyType == 0) {
                while (iter.hasNext()) {
                    AdTakeRequest w = iter.next();
                    // notifyLoadFailed changes nothing isIdle reads, so within one pass either
                    // every request fails or none does.
                    if (isIdle()) {
                        notifyLoadFailed(w);
                    }
                }
            } else if (notifyType == 2) {
                while (iter.hasNext()) {
                    AdTakeRequest w = iter.next();
                    // takeGame can start downloads for other ads, which makes isIdle false for the
                    // requests after it in this pass.
                    if (hasReadyAd(w.adType)) {
                        takeGame(w);
                    } else if (isIdle()) {
                        notifyLoadFailed(w);
                    }
                }
            }
        }
    }

    /**
     * Adds the listener once per engine. The monitor itself is registered with the context only if
     * it is not registered already.
     */
    private void registerNetworkListener() {
        if (!this.networkListenerRegistered) {
            this.networkListenerRegistered = true;
            if (!NetworkMonitor.getInstance().isRegistered()) {
                Context ctx = AppContextHolder.getContext();
                NetworkMonitor.getInstance().register(ctx);
            }
            NetworkMonitor.getInstance().addListener(this);
        }
    }

    private void clearRetryAds() {
        if (this.configRetryAds != null && this.configRetryAds.size() > 0) {
            this.configRetryAds.clear();
        }
    }

    // ── DownQueue.DownCallback ──
    DownQueue.DownCallback downCallback = new DownQueue.DownCallback() {
        @Override
        public void onReceive(long downloaded, long total, long speed) {
        }

        @Override
        public void onDownSuccess(ResQuest resource) {
            PlayableLog.log("互动广告资源" + resource.name + "下载完成，goto MSG_GAME_RESOURCE_DOWNLOAD_SUCCESS...", true);
            PlayableRecommendAdEngine.this.resourceDownloadingIds.remove(resource.name);
            PlayableRecommendAdEngine.this.postToEngine(8, resource);
        }

        @Override
        public void onDownFail(Exception e, int retries, ResQuest resource) {
            resource.retryTimes++;
            PlayableLog.log("互动广告资源 adid: " + resource.name + " 第 " + resource.retryTimes + " 次下载失败...", true);
            PlayableRecommendAdEngine.this.resourceDownloadingIds.remove(resource.name);
            Context ctx = AppContextHolder.getContext();
            if (ctx != null) {
                if (!Util.isNetworkAvailable(ctx)) {
                    PlayableRecommendAdEngine.this.registerNetworkListener();
                    if (resource.retryTimes <= 3) {
                        if (PlayableRecommendAdEngine.this.findFailedResource(resource.url) == null) {
                            PlayableRecommendAdEngine.this.failedResources.add(resource);
                        }
                        PlayableRecommendAdEngine.this.scheduleNetworkCheck();
                    } else {
                        PlayableLog.log("互动广告资源 adid: " + resource.name + " 第 " + resource.retryTimes + " 次下载失败后，放弃偿试...", true);
                        ResQuest old = PlayableRecommendAdEngine.this.findFailedResource(resource.url);
                        if (old != null) {
                            PlayableRecommendAdEngine.this.failedResources.remove(old);
                        }
                        PlayableRecommendAdEngine.this.resourceDownloader.deleteDownResquest(resource.url);
                        PlayableRecommendAdEngine.this.postToEngine(9, resource.name);
                    }
                } else {
                    if (resource.retryTimes <= 3) {
                        PlayableRecommendAdEngine.this.resourceDownloader.start();
                    } else {
                        ResQuest old = PlayableRecommendAdEngine.this.findFailedResource(resource.url);
                        if (old != null) {
                            PlayableRecommendAdEngine.this.failedResources.remove(old);
                        }
                        PlayableRecommendAdEngine.this.resourceDownloader.deleteDownResquest(resource.url);
                        PlayableRecommendAdEngine.this.postToEngine(9, resource.name);
                    }
                }
            } else {
                ResQuest old = PlayableRecommendAdEngine.this.findFailedResource(resource.url);
                if (old != null) {
                    PlayableRecommendAdEngine.this.failedResources.remove(old);
                }
                PlayableRecommendAdEngine.this.resourceDownloader.deleteDownResquest(resource.url);
                PlayableRecommendAdEngine.this.postToEngine(9, resource.name);
            }
        }
    };

    // ── ConfigResult ──
    static final class ConfigResult {
        public PlayableRecommendedAd ad;
        public String configJson;

        private ConfigResult() {
        }
    }

    // ── EngineHandler ──
    static final class EngineHandler extends Handler {
        private WeakReference<PlayableRecommendAdEngine> engineRef;

        EngineHandler(Looper looper, PlayableRecommendAdEngine engine) {
            super(looper);
            this.engineRef = new WeakReference<>(engine);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (this.engineRef != null) {
                PlayableRecommendAdEngine engine = this.engineRef.get();
                if (engine != null) {
                    try {
                        switch (msg.what) {
                            case 1:
                                engine.loadCachedConfig();
                                break;
                            case 2:
                                engine.releaseEngine();
                                break;
                            case 3:
                                engine.applyConfig((PlayableRecommendedAdsConfig) msg.obj);
                                break;
                            case 4:
                                engine.onRecommendConfigFailed();
                                break;
                            case 5:
                                engine.parseRecommendConfig(msg.obj.toString());
                                break;
                            case 6:
                                engine.executeTakeAd((AdTakeRequest) msg.obj);
                                break;
                            case 7:
                                engine.onConfigDownloaded((ConfigResult) msg.obj);
                                break;
                            case 8:
                                engine.cacheResource(msg.obj);
                                break;
                            case 9:
                                engine.onResourceDownloadFailed(msg.obj.toString());
                                break;
                            case 10:
                                PlayableLog.log("call handleMessage() in handler: ", true);
                                engine.reloadConfig();
                                break;
                            case 11:
                                engine.incrementPlayCount(msg.obj.toString());
                                break;
                            case 12:
                                engine.retryPendingAds();
                                break;
                            case 13:
                                engine.checkNetworkAndNotify();
                                break;
                        }
                    } catch (Throwable se) {
                    }
                }
            }
        }

        /**
         * Clears the reference after emptying the queue, so a message posted later finds no
         * engine.
         */
        public void release() {
            removeCallbacksAndMessages(null);
            this.engineRef.clear();
        }
    }

    /**
     * Message 11. The loop updates the in-memory ad first, then rewrites the cached list config
     * file with the new playedTimes in the entry whose "adId" matches. A JSONException, for
     * example from an empty cache file, is printed and the file is left as it was.
     */
    private void incrementPlayCount(String recommendAdId) {
        List<PlayableRecommendedAd> ads = this.config.ads;
        if (ads != null && ads.size() > 0) {
            for (int i = 0; i < ads.size(); i++) {
                PlayableRecommendedAd ad = ads.get(i);
                if (TextUtils.equals(recommendAdId, ad.adId)) {
                    ad.playedTimes++;
                    PlayableLog.log("互动广告" + ad.adName + "播放次数："
                            + ad.playedTimes, true);
                    Context ctx = AppContextHolder.getContext();
                    if (ctx != null) {
                        String configPath = CachePaths.getConfigPath(ctx, this.configName + ".json");
                        String cached = FileStore.read(configPath);
                        try {
                            JSONObject root = new JSONObject(cached);
                            JSONArray adsArr = root.optJSONArray("ads");
                            for (int idx = 0; idx < adsArr.length(); idx++) {
                                // The cached entry of this ad gets its new count.
                                JSONObject adItem = adsArr.getJSONObject(idx);
                                if (TextUtils.equals(adItem.optString("adId"), ad.adId)) {
                                    adItem.put("playedTimes", ad.playedTimes);
                                }
                            }
                            FileStore.write(root.toString(),
                                    CachePaths.getConfigPath(ctx, this.configName + ".json"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Message 7. With the file written, mode 2 serves loads that now have a ready ad and fails the
     * rest if the engine is idle.
     */
    private void onConfigDownloaded(ConfigResult result) {
        Context ctx = AppContextHolder.getContext();
        // The per-ad config is stored as received, still encoded. takeGame decodes it when it
        // reads the file.
        String configPath = CachePaths.getFilePath(ctx, result.ad.adId + ".json");
        FileStore.write(result.configJson, configPath);
        PlayableLog.log("互动广告配置" + result.ad.adName + "下载成功", true);
        reloadConfig(2);
    }
}
