/*
 * Runs the load cycle for one ad slot on its own background thread. Public calls post messages to
 * a handler on that thread, which takes one of two routes: it reads the cached config for the
 * slot, or it requests a fresh one from the server. It then parses the config, downloads the first
 * ad's resource and reports back through the caller's handler, with what=1 and the ad model on
 * success or what=2 on failure. The message handlers and the download callback share the loading
 * and pending-impression flags, the parsed config and the per-resource reference counts. Once an
 * ad is ready, a validity check is queued, and an expired ad has its resource released before
 * loading is retried. requestRelease ends everything by quitting the worker thread.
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
import com.sw.playablead.scene.models.MetaDataModel;
import com.sw.playablead.scene.models.PlayableAdModel;
import com.up.ads.tool.down.ResQuest;
import com.up.ads.tool.http.UrlQuery;
import com.up.channel.UpAnalysis;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AdLoadTransaction {

  /**
   * An empty slot id makes startLoad do nothing; the id also names the cached config file.
   */
  private String slotId;

  private String placement;

  private HandlerThread workThread;

  /**
   * Handler on workThread; each state-changing step runs as one of its messages, so the steps
   * execute one at a time.
   */
  private TransactionHandler workHandler;

  /**
   * Last parsed config, or null after a failed parse; only ads.get(0) is used anywhere.
   */
  private MetaDataModel adConfig;

  /**
   * Kept while not null, so a requestConfig made while a request is in flight returns early; it is
   * dropped on a response, an error and release.
   */
  private HttpRequest loader;

  /**
   * Receives what=1 with the ready model and what=2 when a load fails.
   */
  private Handler callback;

  /**
   * Makes loadFromCache reject a second load; it is cleared when a load succeeds, fails or finds
   * no ad.
   */
  private boolean loading;

  private int adType;

  /**
   * Set when a config request goes out; reportImpression clears it, so each request reports load
   * success at most once.
   */
  private boolean pendingShow;

  private ConfigListenerImpl configListener;

  private ResourceListenerImpl resourceListener;

  /**
   * Number of times this transaction retained each resource id; the map is handed to the manager
   * on release.
   */
  private HashMap<String, Integer> refCounts;

  /**
   * Set by onLoadFailed so the next load skips the cache; cleared when a config response arrives.
   */
  private boolean needNetworkRequest;

  private String extraData;

  /**
   * offer_id of an ad whose app is already installed; it is sent with the next config request and
   * then cleared.
   */
  private String offerId;

  /**
   * Starts a dedicated worker thread at once; the thread runs until release is handled through
   * requestRelease.
   */
  AdLoadTransaction(Handler callback, String placement, int adType, String slotId) {
    this.slotId = slotId;
    this.placement = placement;
    this.adType = adType;
    this.callback = callback;
    workThread = new HandlerThread("PlayableAdTransactionsThread");
    workThread.start();
    workHandler = new TransactionHandler(workThread.getLooper(), this);
    configListener = new ConfigListenerImpl(this);
    resourceListener = new ResourceListenerImpl(this);
    refCounts = new HashMap<>();
  }

  /**
   * Rebinds an already parsed config too, so later events carry the new data.
   */
  void setExtraData(String extraData) {
    this.extraData = extraData;
    if (adConfig != null) {
      adConfig.bind(slotId, placement, adType, extraData);
    }
  }

  void startLoad() {
    if (TextUtils.isEmpty(slotId)) {
      return;
    }
    workHandler.obtainMessage(TransactionHandler.MSG_START_LOAD).sendToTarget();
  }

  /**
   * Runs after the shown ad is consumed. It lowers the count for the shown resource, cancels any
   * queued validity check and asks for a fresh config, skipping the cache.
   */
  void loadNextAd() {
    if (adConfig != null && adConfig.ads != null && adConfig.ads.size() > 0) {
      decreaseRef(adConfig.ads.get(0).resourceId);
    }

    workHandler.removeMessages(TransactionHandler.MSG_CHECK_VALIDITY);
    PlayableLog.logInfo("广告位" + slotId + "：开始预加载下一个广告...");
    resetLoadingFlag();
    workHandler.obtainMessage(TransactionHandler.MSG_REQUEST_CONFIG).sendToTarget();
  }

  void requestRelease() {
    workHandler.obtainMessage(TransactionHandler.MSG_RELEASE_CONTROLLER).sendToTarget();
  }

  /**
   * The flag is cleared first, because otherwise loadFromCache would reject the retry as a load
   * already in progress.
   */
  private void retry() {
    loading = false;
    startLoad();
  }


  private void loadFromCache() {
    if (loading) {
      PlayableLog.log("广告位" + slotId + "：正在加载广告,无法再次发起请求", true);
      return;
    }

    loading = true;
    // After a failure the cached config is skipped and the network is used.
    if (needNetworkRequest) {
      requestConfig();
      return;
    }
    Context context = AppContextHolder.getContext();
    if (context != null) {
      final String cachePath = CachePaths.getFilePath(context, slotId + ".json");
      final String encrypted = FileStore.read(cachePath);
      if (TextUtils.isEmpty(encrypted)) {
        PlayableLog.log("广告位" + slotId + "：无缓存配置...", true);
        requestConfig();
      } else {
        parseConfig(encrypted);
        // A null config means the stored text did not parse, so the file is deleted before it can
        // be read again.
        if (adConfig == null) {
          PlayableLog.log("广告位" + slotId + "：缓存配置损坏，重新下载...", true);
          AdCacheUtils.deleteFile(cachePath);
          requestConfig();
          return;
        }
        UpAnalysis.init(context, String.valueOf(adConfig.analyticsAppId),
            String.valueOf(adConfig.analyticsChannel));
        // Age of the cached config in whole seconds. For example, a config saved 90,000 ms ago
        // gives 90, which is still fresh if validSeconds is 120.
        int elapsed = elapsedSeconds(adConfig.savedTime);
        PlayableAdModel ad = adConfig.ads.get(0);
        String pkgName = ad.packageName;
        // The cache is used only while it is fresh and the advertised app is not installed.
        if (elapsed <= ad.validSeconds && !AdCacheUtils.isAppInstalled(pkgName, context)) {
          PlayableLog.log("广告位" + slotId + "：使用缓存配置...", true);
          workHandler.obtainMessage(TransactionHandler.MSG_DOWNLOAD_RESOURCE, adConfig)
              .sendToTarget();
        } else {
          PlayableLog.log("广告位" + slotId + "：配置已经失效...", true);
          // If the app is installed, the cache file is deleted and its offer_id is kept, so the
          // next request can report that offer.
          if (AdCacheUtils.isAppInstalled(pkgName, context)) {
            AdCacheUtils.deleteFile(cachePath);
            if (!TextUtils.isEmpty(ad.extraParams) && AdCacheUtils.parseParams(ad.extraParams) != null &&
                AdCacheUtils.parseParams(ad.extraParams).containsKey("offer_id")) {
              offerId = AdCacheUtils.parseParams(ad.extraParams).get("offer_id").toString();
            }
          }

          requestConfig();

        }
      }
    }
  }

  /**
   * Picks the host by the placement's region (each host can be overridden by a system property),
   * appends the video_ads path, the package name and the SDK version, and sends the encoded
   * app-info query as the body.
   */
  private void requestConfig() {
    Context context = AppContextHolder.getContext();
    if (context == null) {
      return;
    }
    // Marks that the next ready ad, or an installed-app result, should report load success.
    this.pendingShow = true;
    PlayableEventTracker.trackAffiliate(context, slotId, adType, this.extraData);
    PlayableLog.log("广告位" + slotId + "：开始请求广告配置", true);
    loading = true;
    Uri.Builder builder =
        Uri.parse(PlayableAdManager.getInstance().isAbroad(placement)
            ? System.getProperty("playable.host", "https://playable-api.sdk-host.example")
            : System.getProperty("playable.host.cn", "https://playable-api-cn.sdk-host.example")).buildUpon();

    builder.appendEncodedPath("video_ads");

    String url =
        builder.toString() + "?__pkg=" + context.getPackageName()
            + "&__sdk_ver=" + CachePaths.SDK_VERSION;

    if (loader == null) {
      loader = new HttpRequest(url);
    }

    // An existing loader that is still requesting makes this call return without sending again.
    if (loader.isRequesting()) {
      return;
    }

    Map<String, String> map = AppInfoBuilder.buildAppInfo(context, slotId);
    // Sent once only, because it is cleared right after being added.
    if (!TextUtils.isEmpty(offerId)) {
      map.put("__installed_aid", offerId);
      offerId = "";
    }
    String query = new UrlQuery().addParams(map).toString();
    String requestBody = UpDecode.encodeTextForString(query, null);
    loader.setBody(requestBody);
    loader.setSuccessListener(configListener);
    // Failures go to the failure listener, which posts MSG_ERROR back to the worker thread.
    loader.setErrorListener(resourceListener);
    loader.startRequest();
    PlayableAdManager.getInstance().onRequestStart();
  }

  /**
   * Runs on the worker thread after the success listener posts MSG_MODEL_RECEIVED. A decode or
   * parse failure fails the load. An empty ad list or a nameless first ad simply ends the load,
   * and an installed app ends it after the impression report. Otherwise the config is cached and
   * the download is queued.
   */
  private synchronized void onConfigResponse(Object response) {
    // Cleared up front: a response arrived, so the next load may use the cache again.
    needNetworkRequest = false;
    loader = null;
    String decoded = UpDecode.decodeTextForString(response.toString(), null);
    if (decoded == null) {
      PlayableLog.log("广告位" + slotId + "：广告配置解密失败：" + response, true);
      onLoadFailed();
      return;
    }
    parseConfig(decoded);
    if (adConfig == null) {
      onLoadFailed();
      return;
    }
    Context context = AppContextHolder.getContext();
    if (context == null) {
      return;
    }
    if (adConfig.ads.size() > 0) {
      PlayableLog.log("广告位" + slotId + "：广告配置请求成功....", true);
      PlayableAdModel ad = adConfig.ads.get(0);
      if (TextUtils.isEmpty(ad.name)) {
        PlayableLog.log("广告位" + slotId + "：暂无广告!", true);
        resetLoadingFlag();
        return;
      }
      // 判断广告是否已经安装
      if (!AdCacheUtils.isAppInstalled(ad.packageName, context)) {
        String path = CachePaths.getFilePath(context, slotId) + ".json";
        FileStore.write(ConfigParser.encode(decoded), path);
        PlayableLog.log("广告位" + slotId + "：开始下载" + ad.name + "的资源...", true);
        UpAnalysis.init(context, String.valueOf(adConfig.analyticsAppId),
            String.valueOf(adConfig.analyticsChannel));
        workHandler.obtainMessage(TransactionHandler.MSG_DOWNLOAD_RESOURCE, adConfig)
            .sendToTarget();
      } else {
        if (pendingShow) {
          reportImpression();
        }
        if (!TextUtils.isEmpty(ad.extraParams) && AdCacheUtils.parseParams(ad.extraParams) != null &&
            AdCacheUtils.parseParams(ad.extraParams).containsKey("offer_id")) {
          offerId = AdCacheUtils.parseParams(ad.extraParams).get("offer_id").toString();
        }
        PlayableLog.log("广告位" + slotId + "：已安装该应用，不弹出相应广告!", true);
        AdCacheUtils.deleteFile(CachePaths.getFilePath(context, slotId) + ".json");
        resetLoadingFlag();
      }
    } else {
      PlayableLog.log("广告位" + slotId + "：暂无广告!", true);
      resetLoadingFlag();
    }
  }

  /**
   * Replaces adConfig with the parse result. On success it binds the slot data, turns info logging
   * on only when logLevel is 2, and fills in the cache paths.
   */
  private void parseConfig(String encrypted) {
    adConfig = ConfigParser.parse(encrypted);
    if (adConfig != null) {
      adConfig.bind(slotId, placement, adType, extraData);
      PlayableLog.setInfoEnabled(adConfig.logLevel == 2);
      fillPaths();
    }
  }

  /**
   * Gives each ad a resource directory named by its resourceId and a temp directory under
   * temp/<resourceId>; with no context the paths stay unset.
   */
  private void fillPaths() {
    List<PlayableAdModel> list = adConfig.ads;
    if (list == null || list.size() <= 0) {
      return;
    }
    Context context = AppContextHolder.getContext();
    for (int i = 0, count = list.size(); i < count; i++) {
      PlayableAdModel ad = list.get(i);
      if (context != null) {
        ad.resourceDir = CachePaths.getDir(context, ad.resourceId);
        ad.tempDir = CachePaths.getDir(context, "temp")
            + File.separator + ad.resourceId;
      }
    }
  }

  /**
   * Tells the manager the download finished and refreshes its resources before taking the ready
   * path.
   */
  private void onResourceDownloaded(ResQuest request) {
    PlayableAdManager.getInstance().onDownloadComplete(request.name);
    PlayableAdManager.getInstance().refreshResources(AppContextHolder.getContext());
    onResourceReady();
  }

  /**
   * Clears pendingShow before any check, so a report is tried at most once per request even when
   * the context or ads are missing.
   */
  private void reportImpression() {
    pendingShow = false;
    Context context = AppContextHolder.getContext();
    if (context == null || adConfig == null) {
      return;
    }
    List<PlayableAdModel> list = adConfig.ads;
    if (list == null || list.size() <= 0) {
      return;
    }
    PlayableAdModel ad = list.get(0);
    if (ad == null) {
      return;
    }
    UpAnalysis.init(context, String.valueOf(adConfig.analyticsAppId),
        String.valueOf(adConfig.analyticsChannel));
    PlayableEventTracker.trackLoadOk(context, ad, extraData);
  }

  private void resetLoadingFlag() {
    loading = false;
  }

  /**
   * Retains the first ad's resource with the manager and counts it locally before deciding whether
   * a fetch is needed.
   */
  private void downloadResource() {
    Context ctx = AppContextHolder.getContext();
    if (ctx == null) {
      return;
    }

    PlayableAdModel model = adConfig.ads.get(0);
    PlayableAdManager.getInstance().retainResource(model.resourceId);
    increaseRef(model.resourceId);
    File res = new File(model.tempDir);
    File cache = new File(model.resourceDir);
    // Fetches when the resource is not already downloading and its temp directory exists, or when
    // the resource directory is missing; otherwise the stored resource counts as ready.
    if (!PlayableAdManager.getInstance().isDownloading(model.resourceId) && res.exists()
        || !cache.exists()) {
      if (!res.exists()) {
        res.mkdirs();
      }
      String filename = model.name;
      // A name with no dot gets a .gip extension.
      if (!filename.contains(".")) {
        filename = filename + ".gip";
      }

      ResQuest request = new ResQuest();
      request.name = model.resourceId;
      request.savepath = res + File.separator + filename;
      // fileSize must be a decimal integer string; anything else throws, and the handler's catch
      // turns that into onLoadFailed.
      request.fileSize = Integer.parseInt(model.fileSize);
      request.url = model.resourceUrl;
      PlayableAdManager.getInstance().download(request, placement, resourceCallback);
    } else {
      PlayableLog.log("广告位" + slotId + "：" + model.name + "的资源已经下载", true);
      onResourceReady();
      if (pendingShow) {
        reportImpression();
      }
    }
  }

  /**
   * onResult means the download finished and may report the pending impression; onDone is treated
   * as a failed load.
   */
  DownloadCallback resourceCallback = new DownloadCallback() {
    @Override
    public void onResult(ResQuest request) {
      onResourceDownloaded(request);
      if (pendingShow) {
        reportImpression();
      }
    }

    @Override
    public void onDone() {
      onLoadFailed();
    }
  };

  private void onResourceReady() {
    Context context = AppContextHolder.getContext();
    if (context == null) {
      return;
    }
    // The old message is removed first, so at most one validity check stays queued.
    workHandler.removeMessages(TransactionHandler.MSG_CHECK_VALIDITY);
    workHandler.obtainMessage(TransactionHandler.MSG_CHECK_VALIDITY).sendToTarget();
    if (adConfig == null || adConfig.ads == null || adConfig.ads.size() <= 0) {
      onLoadFailed();
      return;
    }

    PlayableLog.log("createSceneStuff() " + "广告位" + slotId + "：广告准备成功!",
        true);

    PlayableAdModel model = adConfig.ads.get(0);
    // Stamping the load time starts the validSeconds window that checkExpiry and isExpired
    // measure.
    model.loadTime = System.currentTimeMillis();
    // Hands the first ad to the caller's handler as what=1.
    callback.obtainMessage(1, model).sendToTarget();
    resetLoadingFlag();
  }


  /**
   * Tracks the error with a model that carries only adType, then fails the load and drops the
   * loader so the next request builds a new one.
   */
  private void reportError(String msgObj) {
    PlayableAdModel ad = new PlayableAdModel();
    ad.adType = adType;
    Context context = AppContextHolder.getContext();
    if (context != null) {
      PlayableEventTracker
          .trackException(context, ad, msgObj, extraData);
    }

    onLoadFailed();
    loader = null;
  }

  /**
   * Returns the counts to the manager, cuts the handler's and listeners' weak links and quits the
   * worker thread; messages sent after this are not handled.
   */
  private void release() {
    PlayableAdManager.getInstance().releaseResources(refCounts);
    workHandler.release();
    if (configListener != null) {
      configListener.onStart();
      configListener = null;
    }
    if (resourceListener != null) {
      resourceListener.clear();
      resourceListener = null;
    }
    refCounts.clear();
    workThread.quit();
    loader = null;
  }

  /**
   * For example, an ad loaded 130 s ago with validSeconds of 120 is expired: its resource is
   * released, its count lowered and MSG_RETRY queued for a fresh load.
   */
  private synchronized void checkExpiry() {
    if (adConfig == null || adConfig.ads == null || adConfig.ads.size() == 0) {
      return;
    }
    PlayableAdModel ad = adConfig.ads.get(0);
    if (AppContextHolder.getContext() != null) {
      if (elapsedSeconds(ad.loadTime) > ad.validSeconds) {
        PlayableLog.logInfo("广告位" + slotId + "：" + ad.name + "资源已失效 ");
        PlayableAdManager.getInstance().releaseResource(ad.resourceId);
        decreaseRef(ad.resourceId);
        workHandler.obtainMessage(TransactionHandler.MSG_RETRY).sendToTarget();
      }
    }
  }

  /**
   * Whole seconds since a millisecond timestamp, truncated, so 1,999 ms gives 1.
   */
  private int elapsedSeconds(long pastTime) {
    return (int) ((System.currentTimeMillis() - pastTime) / 1000);
  }

  private void releaseResource() {
    if (adConfig != null && adConfig.ads != null && adConfig.ads.size() > 0) {
      String pkgName = adConfig.ads.get(0).resourceId;
      PlayableAdManager.getInstance().releaseResource(pkgName);
      decreaseRef(pkgName);
    }
  }

  /**
   * A missing key starts at 1; otherwise the count goes up by one.
   */
  private void increaseRef(String pkgName) {
    Integer ref = refCounts.get(pkgName);
    ref = ref != null ? ref + 1 : 1;
    refCounts.put(pkgName, ref);
  }

  /**
   * Ignores empty ids and ids never counted; counts go down but entries are never removed.
   */
  private void decreaseRef(String pkgName) {
    if (TextUtils.isEmpty(pkgName)) {
      return;
    }
    Integer ref = refCounts.get(pkgName);
    if (ref != null) {
      refCounts.put(pkgName, --ref);
    }
  }

  /**
   * Makes the next load use the network, releases the first ad's resource, clears loading and
   * posts what=2 to the caller.
   */
  private void onLoadFailed() {
    needNetworkRequest = true;
    releaseResource();
    resetLoadingFlag();
    PlayableLog.log("广告位" + slotId + "：广告准备失败!", true);
    callback.obtainMessage(2).sendToTarget();
  }

  /**
   * Returns false for another placement, for no ads or for no context; otherwise returns true once
   * more than validSeconds whole seconds have passed since loadTime.
   */
  public boolean isExpired(String p) {
    if (!TextUtils.equals(p, placement)) {
      return false;
    }
    if (adConfig == null || adConfig.ads == null || adConfig.ads.size() == 0) {
      return false;
    }
    PlayableAdModel ad = adConfig.ads.get(0);
    if (AppContextHolder.getContext() == null) {
      return false;
    }
    return elapsedSeconds(ad.loadTime) > ad.validSeconds;
  }


  /**
   * Dispatches worker-thread messages to the transaction, which it holds weakly, so the handler
   * does not keep the transaction alive.
   */
  static final class TransactionHandler extends Handler {

    static final int MSG_START_LOAD = 0x30;

    static final int MSG_DOWNLOAD_RESOURCE = 0x31;

    static final int MSG_MODEL_RECEIVED = 0x32;

    static final int MSG_ERROR = 0x33;

    static final int MSG_RELEASE_CONTROLLER = 0x35;

    static final int MSG_CHECK_VALIDITY = 0x37;

    static final int MSG_RETRY = 0x38;

    static final int MSG_REQUEST_CONFIG = 0x39;

    private WeakReference<AdLoadTransaction> controller;

    TransactionHandler(Looper looper, AdLoadTransaction controller) {
      super(looper);
      this.controller = new WeakReference<>(controller);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (controller == null) {
        return;
      }
      AdLoadTransaction controller = this.controller.get();
      if (controller == null) {
        return;
      }

      // Any Throwable from a step becomes a failed load instead of reaching the looper.
      try {
        switch (msg.what) {
          case MSG_START_LOAD:
            controller.loadFromCache();
            break;
          case MSG_DOWNLOAD_RESOURCE:
            controller.downloadResource();
            break;
          case MSG_MODEL_RECEIVED:
            controller.onConfigResponse(msg.obj);
            break;
          case MSG_ERROR:
            // msg.obj must not be null here; the failure listener posts an empty string.
            controller.reportError(msg.obj.toString());
            break;
          case MSG_RELEASE_CONTROLLER:
            controller.release();
            break;
          case MSG_CHECK_VALIDITY:
            controller.checkExpiry();
            break;
          case MSG_RETRY:
            controller.retry();
            break;
          case MSG_REQUEST_CONFIG:
            controller.requestConfig();
            break;
          default:
            break;
        }
      } catch (Throwable e) {
        controller.onLoadFailed();
      }
    }

    /**
     * Afterwards handleMessage finds no transaction and ignores every message.
     */
    public void release() {
      controller.clear();
    }
  }


  /**
   * Failure listener for the config request: it tells the manager the request ended and posts
   * MSG_ERROR to the worker thread.
   */
  static final class ResourceListenerImpl implements
      RequestCallbacks.FailureCallback {

    private WeakReference<AdLoadTransaction> transaction;

    ResourceListenerImpl(AdLoadTransaction transaction) {
      this.transaction = new WeakReference<>(transaction);
    }

    @Override
    public void onError() {
      PlayableAdManager.getInstance().onRequestEnd();
      if (transaction != null && transaction.get() != null &&
          transaction.get().workHandler != null) {
        transaction.get().workHandler
            .obtainMessage(TransactionHandler.MSG_ERROR, "").sendToTarget();
      }
    }

    public void clear() {
      transaction.clear();
    }
  }


  /**
   * Success listener: it expects a String result, tells the manager the request ended and forwards
   * the result as MSG_MODEL_RECEIVED.
   */
  static final class ConfigListenerImpl implements
      RequestCallbacks.SuccessCallback {

    private WeakReference<AdLoadTransaction> transaction;

    ConfigListenerImpl(AdLoadTransaction transaction) {
      this.transaction = new WeakReference<>(transaction);
    }

    @Override
    public void onSuccess(Object result) {
      onResultString((String) result);
    }

    public void onResultString(String result) {
      PlayableAdManager.getInstance().onRequestEnd();
      if (transaction != null && transaction.get() != null &&
          transaction.get().workHandler != null) {
        transaction.get().workHandler
            .obtainMessage(TransactionHandler.MSG_MODEL_RECEIVED, result)
            .sendToTarget();
      }
    }

    /**
     * Has an empty body; release calls it before dropping the listener.
     */
    public void onStart() {
    }
  }
}
