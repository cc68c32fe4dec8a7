/*
 * Process-wide analytics logger. Static setters hold the client keys, channel, aid, SDK version
 * and AB version, and the constructor copies them into the request parameters with the ad SDK
 * version before the base class adds its own. getInstance builds the single instance lazily under
 * a lock and returns null while logging is disabled; the static event, header and device-id
 * helpers only read an existing instance and never create one. Construction then loads config and,
 * if parameter setup succeeded, starts a worker thread once and installs the instance as the
 * default uncaught-exception handler. Device storage and event sending go through
 * AppLogDeviceStore and AppLogEventSender.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.Map;

import org.json.JSONObject;

public class AppLog extends BaseAppLog {

    /**
     * Assigned only inside getInstance; onEvent and getDeviceId read it without taking the lock.
     */
    private static AppLog instance;

    /**
     * Guards creation of instance and the disabled check in getInstance and addHeaders.
     */
    private static final Object lock = new Object();

    // 游戏业务相关字段
    private static String clientKey = "";

    /**
     * Stays 1 unless setSdkVersion runs before the instance is built.
     */
    private static int sdkVersion = 1;

    private static String channel;
    private static String abVersion;
    private static String clientKeyAd;
    private static String clientKeyDouyin;

    /**
     * The same array is returned by getHeaderKeys here, in AppLogDeviceStore and in
     * AppLogEventSender, so editing it changes all three.
     */
    static final String[] headerKeys = new String[] {
            "appkey",
            "udid",
            "openudid",
            "sdk_version",
            "package",
            "channel",
            "display_name",
            "app_version",
            "version_code",
            "timezone",
            "access",
            "os",
            "os_version",
            "os_api",
            "device_brand",
            "device_model",
            "language",
            "resolution",
            "display_density",
            "density_dpi",
            "mc",
            "carrier",
            "clientudid",
            "install_id",
            "device_id",
            "sig_hash",
            "aid",
            "rom",
            "access_token",
            "client_key",
            "client_key_ad",
            "client_key_douyin",
            "build_serial",
            "ad_sdk_version",
            "ab_version"
    };

    public static String getSessionKey(){
        return sessionKey;
    }

    /**
     * Returns null until an instance exists; it does not create one.
     */
    public static String getDeviceId(){
        return instance != null ? instance.deviceId : null;
    }

    /**
     * The returned instance is discarded, so a disabled logger is skipped without notice.
     */
    public static void init(Context c) {
        AppLog.getInstance(c);
    }

    /**
     * Only the application context is passed on, so an Activity argument is not held by the
     * singleton. Returns null whenever disabled is set, even if an instance was already built.
     */
    public static AppLog getInstance(Context context) {
        synchronized (lock) {
            if (disabled) {
                return null;
            }
            if (instance == null) {
                instance = new AppLog(context.getApplicationContext());
                if (Logger.isEnabled()) {
                    Logger.info("Process", " AppLog = " + instance.toString() + " pid = " + android.os.Process.myPid());
                }
            }
        }

        return instance;
    }
    /**
     * Non-Activity contexts are ignored. An Activity creates the logger if needed and then
     * forwards the start to it.
     */
    public static void onActivityStart(Context c) {
        if (c instanceof Activity) {
            AppLog appLog = AppLog.getInstance(c);
            if (appLog != null) {
                appLog.onActivityStarted((Activity)c);
            }
        }
    }

    public static void onActivityStop(Context c) {
        if (c instanceof Activity) {
            AppLog appLog = AppLog.getInstance(c);
            if (appLog != null) {
                appLog.onActivityStopped((Activity)c);
            }
        }
    }
    public static String getClientKey() {
        return clientKey;
    }

    /**
     * The setters must run before this: their values are copied into params here, so later setter
     * calls leave params unchanged. addHeaders, in contrast, reads the client keys on every call.
     * putRequestParams must precede installCrashHandler, which checks ready.
     */
    private AppLog(Context c) {
        super(c);
        ready = putRequestParams(params, c);
        loadConfig();
        this.installCrashHandler();
    }
    /**
     * Any exception, for example from the ad SDK manager lookup, logs a warning and returns false
     * without calling the base method, which leaves ready false. Under org.json, putting a null
     * value removes the key, so an unset channel or ab_version is simply absent.
     */
    @Override
    protected boolean putRequestParams(JSONObject params, Context c) {
        try {
            params.put("client_key", AppLog.clientKey);
            params.put("sdk_version", AppLog.sdkVersion);

            params.put("client_key_ad", AppLog.clientKeyAd);
            params.put("client_key_douyin", AppLog.clientKeyDouyin);

            params.put("channel", AppLog.channel);
            params.put("aid", AppLog.aid);
            params.put("ab_version", AppLog.abVersion);
            params.put("ad_sdk_version", TTAdSdk.getAdManager().getSDKVersion());
        } catch (Exception e) {
            Logger.warn("AppLog", "init exception: " + e);
            return false;
        }

        return super.putRequestParams(params, c);
    }

    public static void setClientKey(String clientKey) {
        AppLog.clientKey = clientKey;
    }

    public static void setChannel(String channel) {
        AppLog.channel = channel;
    }

    public static void setClientKeyAd(String clientKeyAd) {
        AppLog.clientKeyAd = clientKeyAd;
    }

    public static void setClientKeyDouyin(String clientKeyDouyin) {
        AppLog.clientKeyDouyin = clientKeyDouyin;
    }

    public static void setAid(int aid) {
        AppLog.aid = aid;
    }

    public static void setSdkVersion(int sdkVersion) {
        AppLog.sdkVersion = sdkVersion;
    }

    public static void setAbVersion(String abVersion) {
        AppLog.abVersion = abVersion;
    }

    /**
     * 设备注册请求 URL
     */
    @Override
    protected String getRegisterUrl() {
        // The applog.host system property replaces the default host; a property value H yields H
        // followed by /service/2/device_register/.
        return System.getProperty("applog.host", "https://toblog.snssdk.com") + "/service/2/device_register/";
    }

    @Override
    protected void loadConfig() {
        super.loadConfig();
    }

    /**
     * Only the instance lookup is locked; the ids are read afterwards. Null ids and empty client
     * keys are left out, so an empty clientKey adds no client_key header. Nothing is added when
     * logging is disabled or before the instance exists.
     */
    public static void addHeaders(Map<String, String> headers) {
        AppLog appLog = null;
        synchronized (lock) {
            if (!disabled) {
                appLog = instance;
            }
        }

        if (appLog != null) {
            if (appLog.openudid != null) {
                headers.put("openudid", appLog.openudid);
            }
            if (appLog.clientudid != null) {
                headers.put("clientudid", appLog.clientudid);
            }

            if (appLog.installId != null) {
                headers.put("install_id", appLog.installId);
            }
            if (appLog.deviceId != null) {
                headers.put("device_id", appLog.deviceId);
            }
            String client_key = AppLog.clientKey;
            if (! TextUtils.isEmpty(client_key)) {
                headers.put("client_key", client_key);
            }
            String client_key_douyin = AppLog.clientKeyDouyin;
            if (! TextUtils.isEmpty(client_key_douyin)) {
                headers.put("client_key_douyin", client_key_douyin);
            }
            String client_key_ad = AppLog.clientKeyAd;
            if (! TextUtils.isEmpty(client_key_ad)) {
                headers.put("client_key_ad", client_key_ad);
            }
        }
    }

    @Override
    protected String[] getHeaderKeys() {
        return headerKeys;
    }

    /**
     * The Context argument is not used. An event is dropped with a warning when no instance
     * exists, and without one when category or tag is empty. An empty label is accepted.
     */
    public static void onEvent(Context c, String category, String tag, String label, long value, long extValue, boolean isAd, JSONObject extraJSON) {
        final AppLog appLog = AppLog.instance;
        if (appLog == null) {
            Logger.warn("AppLog", "null context when onEvent");
        } else if (! StringUtils.isEmpty(category) && ! StringUtils.isEmpty(tag)) { // 这个地方接入方允许传入空的label
            appLog.sendEvent(category, tag, label, value, extValue, isAd, extraJSON);
        }
    }

    /**
     * Does nothing when parameter setup failed; threadStarted keeps repeat calls from starting a
     * second thread or installing the handler again.
     */
    private void installCrashHandler() {
        if (! ready) return;
        if (! threadStarted) {
            threadStarted = true;
            new AppLogThread().start();
            // The previous default handler is saved before it is replaced. If it is already this
            // object, the saved value is cleared instead so it never points back at this instance.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

            // do not install again
            if (defaultHandler == this) {
                defaultHandler = null;
            } else {
                Thread.setDefaultUncaughtExceptionHandler(this);
            }
        }

    }

    /**
     * Adds nothing to WorkerThread; one instance is started from installCrashHandler.
     */
    public class AppLogThread extends WorkerThread {
        public AppLogThread() {
            super();
        }
    }

    /**
     * Returns the shared AppLogDeviceStore singleton, the same store AppLogEventSender gets.
     */
    @Override
    protected GamePeriodDao createDeviceStore(Context context) {
        return AppLogDeviceStore.getInstance(context);
    }

    /**
     * The sender receives this logger's queue, sending flag, listener and stats objects, so both
     * operate on the same queue.
     */
    @Override
    protected BaseEventSender createEventSender(JSONObject magic) {
        return new AppLogEventSender(context, magic, eventQueue, sending, listener, stats);
    }

    /**
     * Queued events are flushed only once a non-null header has loaded; a null header leaves them
     * pending.
     */
    @Override
    protected void onConfigLoaded(JSONObject header, boolean firstTime) {
        super.onConfigLoaded(header, firstTime);

        if (header != null) {
            sendPendingEvents();
        }
    }

    /**
     * Logs under a fixed third-party category with zero values and isAd false, subject to the same
     * tag checks as onEvent.
     */
    public static void onThirdPartyEvent(Context context, String tag, String label, JSONObject extraJSON) {
        onEvent(context, "umeng", tag, label, 0, 0, false, extraJSON);
    }
}
