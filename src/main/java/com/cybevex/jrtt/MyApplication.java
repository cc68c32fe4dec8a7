/*
 * Configures the Bugly Beta upgrade SDK once when the process starts and initializes it with
 * APP_ID, the same id MainActivity.SetBeta passes. Unlike SetBeta, it adds MyAPPActivity to the
 * activities allowed to show the upgrade dialog.
 */
package com.cybevex.jrtt;

import android.app.Application;
import android.os.Environment;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;

public class MyApplication extends Application {
    /**
     * APP 数据
     */
    public static final String APP_CHANNEL = "DEBUG";
    public static final String APP_ID = "YOUR_BUGLY_APP_ID";
    /**
     * 使用 TAG
     */
    private static final String TAG = "OnUILifecycleListener";


    /**
     * 在应用程序启动时被调用,配置并初始化 Bugly 升级
     */
    @Override
    public void onCreate() {
        super.onCreate();
        /* 设置true自动初始化 false手动初始化 */
        Beta.autoInit = true;
        /* 设置4g网络自动下载功能 */
        Beta.autoDownloadOn4g = true;
        /* 设置Wifi自动下载功能 */
        Beta.autoDownloadOnWifi = true;
        /* true为App启动自动检查更新(启动SDK初始化的时候自动检查更新) false不会自动检查 */
        Beta.autoCheckUpgrade = true;
        /* 初始化延迟 1 秒 */
        Beta.initDelay = 1 * 1000;
        /* 下载存放地址 */
         Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        /* 设置可显示升级弹窗的Activity */
        Beta.canShowUpgradeActs.add(MyAPPActivity.class);
        /* 是否自动安装下载好的APK */
        Beta.autoInstallApk=false;
        Beta.showInterruptedStrategy=true;
        // Init runs last so that every Beta setting above is already in place when the SDK starts.
        Bugly.init(getApplicationContext(), APP_ID, true);
    }

    public void InitTTAd() {

    }
}
