/*
 * Holds app-level settings, persists them in the game_app_setting SharedPreferences file and
 * refreshes them from a remote config request. initOnce loads the stored values, starts AppLog and
 * may launch a ConfigRequest that is given the main-thread handler. onMessage then merges a
 * returned result with applyConfig and saves only when something changed. Activity visibility
 * callbacks gate the message-102 config fetch, and a background thread can measure the cache size
 * and post the total back to the main thread for listeners. init must set the static instance
 * before getInstance is used.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

// 管理应用设置、缓存大小与配置更新
public class BaseSettings
        implements ActivityHooks.ActivityListener, BaseAppLog.UpdateRequester, CallbackHandler.MessageCallback {

    /**
     * Set only by init, which replaces any earlier value; getInstance throws while it is null.
     */
    protected static BaseSettings instance;          // 单例实例
    // 将 RGB 各通道减 90 的变暗滤镜
    private static final ColorFilter DARKEN_FILTER = new ColorMatrixColorFilter(new float[]{1.0F, 0.0F, 0.0F, 0.0F,
            -90.0F, 0.0F, 1.0F, 0.0F, 0.0F, -90.0F, 0.0F, 0.0F, 1.0F, 0.0F, -90.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
    public static boolean initialized = false;
    /**
     * Unmeasured cache growth that totalCacheSize adds to the measured size, so measured 5000 plus
     * pending 300 reports 5300. A finished CacheSizeThread resets it to 0 when it stores a fresh
     * measurement.
     */
    public static final AtomicLong pendingCacheSize = new AtomicLong();

    private final AppDataProvider provider; // 数据提供者
    /**
     * Taken from provider.getContext() in the constructor and used for the config request and for
     * saving. initOnce and requestConfigIfNeeded check the Context passed to them instead.
     */
    protected final Context context;

    // 弱引用：缓存计算器
    private WeakReference<FileCache> cacheCalculatorRef;
    /**
     * Non-null while an activity is shown, which lets message 102 fetch config.
     */
    private WeakReference<Activity> currentActivityRef;

    // 同步锁：保护缓存版本相关字段的并发修改
    private final Object cacheLock = new Object();

    // 消息处理器（绑定主线程 Looper）
    protected CallbackHandler handler = new CallbackHandler(Looper.getMainLooper(), this);

    // 缓存大小监听器集合
    private final WeakObjectSet<OnCacheSizeListener> cacheSizeListeners = new WeakObjectSet<OnCacheSizeListener>();
    private final WeakObjectSet<Object> listeners = new WeakObjectSet<>();

    private long firstLaunchTime = 0;
    private long lastLaunchTime = 0;

    // ========== 状态时间戳（volatile 确保多线程可见） ==========
    private volatile long lastResumeTime = 0;
    /**
     * Time of the last onActivityHidden. It stays 0 until an activity is hidden, so the 20-second
     * window in message 102 cannot apply before that.
     */
    private volatile long lastConfigTime = 0;

    // ========== 首次运行标识 ==========
    private boolean firstRunDone = false; // 是否已有一次成功的配置请求

    // ========== 配置请求控制 ==========
    private long lastRequestTime = 0;// 上次收到配置请求结果的时间
    private long lastCheckTime = 0; // 上次发起配置请求的时间

    private boolean requestPending = false;// 是否有请求正在进行
    private boolean initDone = false;// 初始化是否已完成（防重复初始化）

    /**
     * saveSettings clears it; handleFetchResult decides with its own local flag, not this field.
     */
    protected boolean dirty = false; // 设置是否被修改（需持久化）

    // ========== 拦截与白名单配置 ==========
    private String interceptUrls = ""; // 原始 URL 拦截规则（JSON 字符串）
    private List<String> interceptUrlList = new ArrayList<String>(); // 解析后的拦截 URL 列表

    private String downloadWhiteList = ""; // 下载白名单（JSON 字符串）
    private List<String> downloadWhiteListItems = new ArrayList<String>(); // 解析后的白名单项

    // ========== 通知（推送）相关配置 ==========
    private boolean notifyEnabled = true;// 是否启用通知
    private IdQueue notifyMessageIds = new IdQueue(10); // 通知消息 ID 队列

    private int keepNotifyCount = 0; // 需要保留的通知数量
    private int maxNotifyCount = 0; // 最大通知数量
    private int notifyFreshPeriod = 0; // 通知刷新周期

    // ========== 缓存与清理相关 ==========
    private long clearCacheTime = 0;// 清理缓存时间
    private int cacheVersion = 0;// 当前缓存版本号
    private int cacheVersionApplied = 0;// 已应用的缓存版本

    // 缓存大小统计
    private final AtomicLong cacheSize = new AtomicLong(0);
    private boolean cacheSizeReady = false;
    // ========== 其他功能开关与配置 ==========
    private boolean nightModeToggled = false;// 是否切换到夜间模式
    private boolean allowHtmlVideo = true;// 是否允许 HTML5 视频播放
    private String httpReferer = null;// 自定义 HTTP Referer
    private int webviewDestroyMode = 2;// WebView 销毁策略

    // 应用安装/使用上报间隔
    private long sendInstallAppsInterval = 0;// 已安装应用列表上报间隔
    private long sendRecentAppsInterval = 0;// 最近使用应用列表上报间隔

    // ========== 缓存大小刷新任务 ==========
    private final Runnable refreshCacheRunnable = new Runnable() {
        // CacheSizeThread posts this to the main-thread handler, so listeners are notified on the
        // main thread.
        @Override
        public void run() {
            onCacheSizeChanged();
        }
    };


    // ========== 缓存大小计算工具类 ==========
    class CacheSizeThread extends Thread {
        /**
         * Measures the cache off the main thread and logs how long the measurement took. It then
         * stores the size, resets pendingCacheSize and posts refreshCacheRunnable.
         */
        final FileCache fileCache;

        CacheSizeThread(FileCache fileCache) {
            super("CacheSizeThread");
            this.fileCache = fileCache;
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            long size = fileCache.getCacheSize();
            Logger.info("AppLog", "calculate cache size time: " + (System.currentTimeMillis() - start));
            cacheSizeReady = true;
            cacheSize.set(size);
            pendingCacheSize.set(0);
            handler.post(refreshCacheRunnable);
        }
    }

    // ========== 缓存变更回调接口 ==========
    public interface OnCacheSizeListener {
        void onCacheSizeChanged(int version, long cacheSize);
    }

    // 计算总缓存大小
    private long totalCacheSize() {
        return cacheSize.get() + pendingCacheSize.get();
    }

    /**
     * Notifies each non-null listener in the weak set with the applied version and the current
     * total. Then, under cacheLock, it starts a new measurement only when cacheVersion differs
     * from cacheVersionApplied and a FileCache is still referenced.
     */
    private void onCacheSizeChanged() {
        boolean applyVersion = false;
        long cacheSize = totalCacheSize();
        for (OnCacheSizeListener listener : cacheSizeListeners) {
            if (listener != null) {
                listener.onCacheSizeChanged(cacheVersionApplied, cacheSize);
            }
        }
        synchronized (cacheLock) {
            if (cacheVersion != cacheVersionApplied) {
                applyVersion = true;
                cacheVersionApplied = cacheVersion;
            }
            if (applyVersion) {
                FileCache calculator = cacheCalculatorRef != null ? cacheCalculatorRef.get() : null;
                if (calculator != null) {
                new CacheSizeThread(calculator).start();
                }
            }
        }
    }

    /**
     * Stores only the provider and its Context; nothing is loaded until initOnce runs.
     */
    public BaseSettings(AppDataProvider provider) {
        this.provider = provider;
        this.context = provider.getContext();
    }

    /**
     * Runs at most once per object. Settings are loaded first so that a later config result is
     * compared with the stored values; then AppLog starts and a config request may be issued.
     */
    void initOnce(Context context) {
        if (!initDone) {
            initDone = true;
            loadSettings(context);
            startAppLog(context);
            requestConfigIfNeeded(context);
        }

    }

    /**
     * Rejects null and replaces any previous instance; it does not call initOnce.
     */
    public static void init(BaseSettings appData) {
        if (appData == null) {
            throw new IllegalArgumentException("SdkAppData can not be null");
        }

        instance = appData;

        if (Logger.isEnabled()) {
            Logger.info("Process", " AppData = " + instance.toString() + " pid = " + android.os.Process.myPid());
        }
    }

    public static BaseSettings getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SdkAppData not init");
        }
        return instance;
    }

    protected void loadSettings(Context context) {
        // Uses the same file name as saveSettings, and the two must stay in step or saved values
        // are not found on the next load.
        SharedPreferences prefs = context.getSharedPreferences("game_app_setting", Context.MODE_PRIVATE);
        readSettings(prefs);
    }

    private void saveSettings(Context context) {
        // The flag is cleared before writing, and the editor is committed through
        // PrefsUtils.apply.
        dirty = false;
        SharedPreferences.Editor editor = context.getSharedPreferences("game_app_setting", Context.MODE_PRIVATE).edit();
        writeSettings(editor);
        PrefsUtils.apply(editor);
    }

    // 距上次结果超过 1 小时且距上次发起超过 2 分钟时才发起配置请求
    protected void requestConfigIfNeeded(Context context) {
        // lastCheckTime is updated before the network check, so being offline also blocks retries
        // for 2 minutes. Example: a result at T and an offline attempt at T+3700000 block new
        // attempts until after T+3820000. lastRequestTime and firstRunDone live only in memory, so
        // a new object requests at its first call and passes true until a success arrives.
        long now = System.currentTimeMillis();
        if (context != null && !requestPending && now - lastRequestTime > 3600000L && now - lastCheckTime > 120000L) {
            this.lastCheckTime = now;
            if (Callbacks.isNetworkAvailable(context)) {
                new ConfigRequest(BaseSettings.this.context, handler, !firstRunDone).execute();
            }
        }
    }

    /**
     * The first successful result forces a save even if no value changed. applyConfig is placed
     * before the || so it always runs; with dirty first, it would be skipped once dirty was true.
     */
    private void handleFetchResult(ConfigRequest.Result result) {
        lastRequestTime = System.currentTimeMillis();
        boolean dirty = false;
        if (result.success && !firstRunDone) {
            firstRunDone = true;
            dirty = true;
        }
        if (result.config != null) {
            dirty = applyConfig(result.config) || dirty;
        }

        if (dirty) {
            saveSettings(context);
        }
    }

    // 启动内部模块
    private void startAppLog(Context context) {

        AppLog.init(context);
    }

    // ========== 序列化（写入 SharedPreferences） ==========
    protected void writeSettings(SharedPreferences.Editor edit) {
        // Keys and types must match readSettings. The request timers, firstRunDone and the cache
        // fields are not stored, so they start over with each new object.
        edit.putBoolean("notify_enabled", notifyEnabled);
        edit.putString("notify_message_ids", notifyMessageIds.serialize());
        edit.putInt("keep_notify_count", keepNotifyCount);

        edit.putInt("max_notify_count", maxNotifyCount);
        edit.putInt("notify_fresh_period", notifyFreshPeriod);
        edit.putLong("clear_cache_time", clearCacheTime);

        edit.putBoolean("night_mode_toggled", nightModeToggled);
        edit.putBoolean("allow_html_video", allowHtmlVideo);

        edit.putString("intercept_urls", interceptUrls);
        edit.putString("http_referer", httpReferer);

        edit.putInt("webview_destroy_mode", webviewDestroyMode);
        edit.putString("download_white_list", downloadWhiteList);

        edit.putLong("send_install_apps_interval", sendInstallAppsInterval);
        edit.putLong("send_recent_apps_interval", sendRecentAppsInterval);
    }

    // ========== 反序列化（从 SharedPreferences 读取） ==========
    protected void readSettings(SharedPreferences prefs) {
        // The defaults mirror the field initializers: notify_enabled and allow_html_video default
        // to true and webview_destroy_mode to 2. clear_cache_time falls back to the current field
        // value.
        notifyEnabled = prefs.getBoolean("notify_enabled", true);
        notifyMessageIds.deserialize(prefs.getString("notify_message_ids", ""));
        keepNotifyCount = prefs.getInt("keep_notify_count", 0);

        maxNotifyCount = prefs.getInt("max_notify_count", 0);
        notifyFreshPeriod = prefs.getInt("notify_fresh_period", 0);
        clearCacheTime = prefs.getLong("clear_cache_time", clearCacheTime);

        nightModeToggled = prefs.getBoolean("night_mode_toggled", false);
        allowHtmlVideo = prefs.getBoolean("allow_html_video", true);

        interceptUrls = prefs.getString("intercept_urls", "");
        // The list is cleared before parsing, so stored text that is not a JSON array leaves it
        // empty while interceptUrls keeps the raw string.
        try {
            interceptUrlList.clear();
            if (interceptUrls.length() > 0) {
                JSONArray arr = new JSONArray(interceptUrls);
                parseStringArray(arr, interceptUrlList);
            }
        } catch (Exception ignored) {
        }
        httpReferer = prefs.getString("http_referer", null);
        webviewDestroyMode = prefs.getInt("webview_destroy_mode", 2);
        downloadWhiteList = prefs.getString("download_white_list", "");
        // Same rule as intercept_urls: text that is not a JSON array leaves the parsed whitelist
        // empty.
        try {
            downloadWhiteListItems.clear();
            if (downloadWhiteList.length() > 0) {
                JSONArray arr = new JSONArray(downloadWhiteList);
                parseStringArray(arr, downloadWhiteListItems);
            }
        } catch (Exception ignored) {
        }
        sendInstallAppsInterval = prefs.getLong("send_install_apps_interval", 0);
        sendRecentAppsInterval = prefs.getLong("send_recent_apps_interval", 0);
    }


    // ========== 消息处理（实现 MessageCallback 接口） ==========
    @Override
    public void onMessage(Message msg) {
        // Runs on the main looper. 102 fetches config through ConfigManager only when an activity
        // is shown or the last one was hidden less than 20 seconds ago: hidden at T, a message at
        // T+15000 fetches and one at T+25000 does not. 10012 ends the pending request and applies
        // a ConfigRequest.Result if one is attached; other codes are ignored.
        switch (msg.what) {
            case 102: // 配置更新请求消息
                // 仅前台或短时间后台允许拉取新配置
                Activity currentResumed = currentActivityRef != null ? currentActivityRef.get() : null;

                boolean related = (currentResumed != null) ||
                        (System.currentTimeMillis() - lastConfigTime < 20000L);
                Log.e("AppLog", "handleMsg: 处理配置更新 ----" + related);
                if (related) {
                    ConfigManager.getInstance(context).fetch(); // 调用配置管理器拉取
                }
                Log.e("AppLog", "handleMsg: config update ");
                break;
            case 10012: // 配置请求完成
                requestPending = false;
                if (msg.obj instanceof ConfigRequest.Result) {
                    handleFetchResult((ConfigRequest.Result) msg.obj);
                }

                break;
        }
    }

    /**
     * Returns true if any value changed, and each key is checked on its own. Missing keys act
     * differently: counts and notify_fresh_period keep the old value, the two URL lists are
     * cleared, allow_html_video becomes true, http_referer becomes null and the intervals become
     * 0.
     */
    protected boolean applyConfig(JSONObject config) {
        int val;
        boolean changed = false;

        // 最大通知数
        val = getConfigInt(config, "max_notify_count");
        // Only positive counts are taken, so 0 or a missing key (-1) never overwrites the stored
        // value.
        if (val > 0 && val != maxNotifyCount) {
            changed = true;
            maxNotifyCount = val;
        }

        val = getConfigInt(config, "notify_fresh_period");
        if (val > 0 && val != notifyFreshPeriod) {
            changed = true;
            notifyFreshPeriod = val;
        }
        try {
            JSONArray arr = config.optJSONArray("intercept_urls");
            // A missing array compares as the empty string, so a list dropped from the config
            // clears interceptUrlList.
            String value = (arr != null ? arr.toString() : "");
            if (!value.equals(interceptUrls)) {
                changed = true;
                interceptUrlList.clear();
                interceptUrls = value;
                parseStringArray(arr, interceptUrlList);
            }
        } catch (Exception ignored) {
        }

        // Any value other than 0, including the -1 from a missing key, enables HTML video.
        boolean boolVal = getConfigInt(config, "allow_html_video") != 0;
        if (boolVal != allowHtmlVideo) {
            changed = true;
            allowHtmlVideo = boolVal;
        }

        String strVal = config.optString("http_referer", null);
        if (!StringHelper.isEqual(strVal, httpReferer)) {
            changed = true;
            httpReferer = strVal;
        }

        val = getConfigInt(config, "webview_destroy_mode");
        // Values of 0 and above are accepted; the -1 from a missing key keeps the current mode.
        if (val != webviewDestroyMode && val >= 0) {
            changed = true;
            webviewDestroyMode = val;
        }
        try {
            JSONArray arr = config.optJSONArray("download_white_list");
            String value = (arr != null ? arr.toString() : "");
            if (!value.equals(downloadWhiteList)) {
                changed = true;
                downloadWhiteListItems.clear();
                downloadWhiteList = value;
                parseStringArray(arr, downloadWhiteListItems);
            }
        } catch (Exception ignored) {
        }

        // Negative intervals are ignored; a missing key reads as 0 and resets the interval.
        long longVal = config.optLong("send_install_apps_interval", 0L);
        if (longVal >= 0 && longVal != sendInstallAppsInterval) {
            changed = true;
            sendInstallAppsInterval = longVal;
        }
        longVal = config.optLong("send_recent_apps_interval", 0L);
        if (longVal >= 0 && longVal != sendRecentAppsInterval) {
            changed = true;
            sendRecentAppsInterval = longVal;
        }

        return changed;
    }

    /**
     * Appends the non-empty strings in order without clearing outList, so callers clear it first;
     * a null array adds nothing.
     */
    private void parseStringArray(JSONArray array, List<String> outList) {
        if (array != null) {
            int count = array.length();
            for (int i = 0; i < count; i++) {
                String val = array.optString(i);
                if (val != null && val.length() > 0) {
                    outList.add(val);
                }
            }
        }
    }

    /**
     * Returns -1 when the key is missing or cannot be read as an int; each caller checks for that
     * value.
     */
    protected int getConfigInt(JSONObject config, String key) {
        return config.optInt(key, -1);
    }

    // ========== 功能开关查询方法（供外部调用） ==========
    public boolean isNightModeToggled() {
        return nightModeToggled;
    }

    public boolean shouldThemeBackBackground() {
        return true;
    }

    public boolean shouldThemeBackIcon() {
        return true;
    }

    public boolean isWebviewEnabled() {
        return true;
    }

    public boolean isDownloadEnabled() {
        return true;
    }

    public long getSendInstallAppsInterval() {
        return sendInstallAppsInterval;
    }

    public long getSendRecentAppsInterval() {
        return sendRecentAppsInterval;
    }

    @Override
    public void onActivityShown(Activity activity) {
        currentActivityRef = new WeakReference<>(activity);
    }


    /**
     * Clears the reference whichever activity is hidden and opens the 20-second window used by
     * message 102.
     */
    @Override
    public void onActivityHidden(Activity activity) {
        currentActivityRef = null;
        lastConfigTime = System.currentTimeMillis();
    }

    @Override
    public void requestUpdate() {
        // Posts message 102 so that the fetch decision in onMessage runs on the main thread.
        handler.sendEmptyMessage(102);
    }
}
