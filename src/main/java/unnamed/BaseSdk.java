/*
 * Base for an SDK entry point. The constructor copies app parameters from SdkOptions, initializes
 * the global context and environment holders, fills CodeMap through fillConfig, then runs initSdk.
 * initSdk sets the log level, reads the package version and device ID, and stops early if
 * Utils.shouldSkipInit says so. Otherwise it installs the cookie handler and helper, publishes the
 * fields to SdkParams, initializes settings, and registers this object with Reporter and
 * Callbacks. Subclasses must supply createSettings and may override fillConfig, createHelper,
 * initSdk and the hooks.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSdk implements SdkInterface, Reporter.ReporterListener,
        Callbacks.Callback, Callbacks.Listener {
    //上下文的引用，使用了弱引用
    private final WeakReference<Context> contextRef;
    private String versionName;
    /**
     * Stays -1 until initPackageInfo finds the package.
     */
    private int versionCode = -1;
    private String imei;
    private String appKey;
    private String appKeyDouyin;
    private String channel;
    private String appName;
    private int appId;
    private String appSecret;
    private ContentType contentType;

    protected BaseSdk(Context context, SdkOptions sdkConfig, ContentType contentType) {

        //存储 上下文 进入弱引用中
        this.contextRef = new WeakReference<Context>(context);

        //存储内容类型
        this.contentType = contentType;

        //初始化 相关的应用参数
        try {
            // All reads share one try, so an exception from any getter leaves that field and every
            // later one at its default (null or 0). For example, if getChannel throws, appName,
            // appId and appSecret stay unset and no DeviceIdentity is registered. Construction
            // still continues.
            appKey = sdkConfig.getAppKey();
            appKeyDouyin = sdkConfig.getAppKeyDouyin();
            //渠道
            channel = sdkConfig.getChannel();
            //获取app 名称
            appName = sdkConfig.getAppName();
            //获取app id
            appId = sdkConfig.getAppId();
            appSecret = sdkConfig.getAppSecret();
            //用 appKeyDouyin 生成设备标识并注册
            Registry.register(new DeviceIdentity(sdkConfig.getAppKeyDouyin()));
            //打开debug模式，可以进行日志打印，日志等级 2
            if (sdkConfig.isDebug()) {
                Logger.setLevel(Log.VERBOSE);
            }
        } catch (Exception e) {
        }

        //初始化 context
        AppContextHolder.init(context);

        //初始化环境管理
        EnvironmentManager.init(context);

        //初始化 配置 map
        initConfig();

        //初始化sdk
        initSdk(context);
    }

    /**
     * fillConfig runs from the constructor, so a subclass override executes before the subclass's
     * own field initializers and constructor body. The map it fills replaces any earlier CodeMap
     * values, and keys it leaves out read as 0.
     */
    private void initConfig() {
        Map<String, Integer> config = new HashMap<String, Integer>();
        fillConfig(contentType, config);
        CodeMap.setValues(config);
    }

    /**
     * Wraps the WebView CookieManager and installs it as the process-wide java.net CookieHandler,
     * replacing any earlier default.
     */
    private void initCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManagerWrapper cookieManagerWrapper = new CookieManagerWrapper(cookieManager);
        CookieHandler.setDefault(cookieManagerWrapper);
        if (Logger.isDebugEnabled()) {
            Logger.debug("Process", " CookieManager = " + cookieManager.toString() + " pid = " + android.os.Process.myPid());
        }
    }

    //传入 context
    private void configureGlobals(Context context) {
        // Runs only after the skip check in initSdk, so a skipped init publishes nothing to
        // SdkParams.
        SdkParams.setAppKey(appKey);
        SdkParams.setAppSecret(appSecret);
        SdkParams.setAppKeyDouyin(appKeyDouyin);
        SdkParams.setChannel(channel);
        SdkParams.setAppName(appName);
        SdkParams.setAppId(appId);
        SdkParams.setSdkVersion(getSdkVersion());

        SdkParams.setSdk(this);

        //设置 reporter 的 回调监听
        Reporter.setListener(this);

        // Reads the helper that initSdk installed just before this call, so that order must hold.
        SdkParams.setHelper(SdkHelper.getInstance());

        SdkParams.setClientInfo(ClientInfo.create(context.getApplicationContext()));
    }

    private void initImei(Context context) {
        try {

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // If there is no TelephonyManager the value is the empty string. Any exception, such
            // as a SecurityException without permission, is swallowed. finally turns a null into
            // "", so imei is never null afterwards.
            imei = telephonyManager != null ? telephonyManager.getDeviceId() : "";
            Log.e(getClass().getSimpleName(), "initIMEI: deviceID read");

        } catch (SecurityException e) {

        } catch (Exception e) {

        } finally {
            if (imei == null) {
                imei = "";
            }
        }

    }

    private void initPackageInfo(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if (pi != null) {
                versionName = pi.versionName;
                versionCode = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When the package is not found, versionName becomes "-1" and versionCode 1. If pi is
            // null, both keep their earlier values (null and -1).
            versionName = "-1";
            versionCode = 1;
        }
    }

    private void initDebugFlag(Context context) {
        // debug starts true, and the do-while(false) lets break skip the file check when the
        // environment is already in debug. Otherwise a marker file must exist. For package
        // com.example that is <external storage>/Android/data/com.example/cache/debug.flag. Any
        // exception turns debug off. This method only raises the level, never lowers it.
        boolean debug = true;
        do {
            //环境已是debug模式时直接开启
            if (EnvironmentManager.getInstance().isDebug()) {
                break;
            }
            try {
                //获取包名
                String packageName = context.getPackageName();
                //路径
                String filePath = Environment.getExternalStorageDirectory()
                        .getPath()
                        + "/Android/data/"
                        + packageName
                        + "/cache/";
                File file = new File(filePath + "debug.flag");
                //该文件不存在，就不开启debug模式
                if (!file.exists()) {
                    debug = false;
                }
            } catch (Exception e) {
                debug = false;
            }
        } while (false);

        if (debug) {
            //启动debug模式 日志等级 2
            Logger.setLevel(Log.VERBOSE);
        }
    }

    /**
     * 设置完全自定义contentType
     *
     * @param contentType 样式
     * @param config      存放相关值
     */
    protected void fillConfig(ContentType contentType, Map<String, Integer> config) {
    }

    //context 就绪时，交给 SdkHelper 处理
    @Override
    public void onContextReady(Context context) {
        SdkHelper.getInstance().init(context);
    }

    /**
     * custom sdk initiate with options
     *
     * @param context
     * @param options
     */
    @Override
    public void onSdkInitWithParams(Context context, Map<String, String> options) {
    }

    @Override
    public void reportEvents(List<NameValue> params, boolean compress) {
        // Appends identifying fields to the caller's list, which must be mutable. Null or empty
        // keys and a non-positive version are skipped; with the default version this adds
        // sdk_version "102". The package is added only while the weak context still holds a
        // Context, and any Throwable there is ignored.
        String appKey = getAppKey();
        if (!StringUtils.isEmpty(appKey)) {
            params.add(new NameValue("client_key", appKey));
        }
        String appKeyDouyin = getAppKeyDouyin();
        if (!StringUtils.isEmpty(appKeyDouyin)) {
            params.add(new NameValue("client_key_douyin", appKeyDouyin));
        }
        int sdkVersion = getSdkVersion();
        if (sdkVersion > 0) {
            params.add(new NameValue("sdk_version", String.valueOf(sdkVersion)));
        }

        try {
            Context context = getContext();

            if (null != context) {
                params.add(new NameValue("package", context.getPackageName()));
            }
        } catch (Throwable e) {
        }
    }


    @Override
    public void setCommonParams(Map<String, String> params) {
        SdkParams.setCommonParams(params);
    }


    @Override
    public void onEvent(boolean success, String what, long nanoTime, Throwable throwable) {
    }

    @Override
    public String getAppId() {
        // Returns a fixed string; the numeric appId read from options goes to SdkParams instead.
        return "AbsSdk";
    }


    // base sdk
    protected void initSdk(Context context) {
        // These three reads run before the skip check, so the log level, version and imei are set
        // even when the rest of init is skipped.
        initDebugFlag(context);
        initPackageInfo(context);
        initImei(context);
        if (Utils.shouldSkipInit(context)) {
            return;
        }
        initCookies(context);

        // Must come before configureGlobals, which reads SdkHelper.getInstance().
        SdkHelper.setInstance(createHelper());
        //配置全局参数
        configureGlobals(context);
        BaseSettings.init(createSettings());
        Initializer.init(context.getApplicationContext());
        //注册为 Callback
        Callbacks.addCallback(this);
        //注册为 Observer
        Callbacks.addObserver(this);
        //Android 2.2 以下关闭 http keepAlive
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }

        // Called last, once the helper is installed, because the default implementation
        // initializes SdkHelper.getInstance().
        onContextReady(context);

    }

    public int getSdkVersion() {
        // Reported as sdk_version and stored in SdkParams; subclasses may override it.
        return 102;
    }

    protected abstract BaseSettings createSettings();

    protected SdkHelper createHelper() {
        return new SdkHelper(this);
    }

    @Override
    public Context getContext() {
        // Returns null once the Context has been garbage-collected.
        return contextRef != null ? contextRef.get() : null;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    public String getAppKeyDouyin() {
        return appKeyDouyin;
    }
}
