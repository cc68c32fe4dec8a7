// Stand-in for the Bugly upgrade service (an outside service that can't be had here). checkUpgrade reads the
// newest release from the JSON file that the setting "bugly.upgrade.file" names, e.g.
// {"versionName":"1.1","versionCode":2,"fileSize":1048576}, and keeps it when it is newer than the installed app.
package com.tencent.bugly.beta;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.bugly.Bugly;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Beta {
    public static boolean autoInit;
    public static boolean autoCheckUpgrade;
    public static long initDelay;
    public static File storageDir;
    public static boolean showInterruptedStrategy;
    public static boolean autoInstallApk;
    public static boolean autoDownloadOnWifi;
    public static boolean autoDownloadOn4g;
    public static final List<Class<? extends Activity>> canShowUpgradeActs = new ArrayList<>();

    private static UpgradeInfo upgradeInfo;

    public static UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    /** Looks for a newer release; does nothing before Bugly.init. */
    public static void checkUpgrade() {
        Context context = Bugly.applicationContext;
        String file = System.getProperty("bugly.upgrade.file");
        if (context == null || file == null) {
            return;
        }
        try {
            JSONObject release = new JSONObject(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            UpgradeInfo info = null;
            if (release.getInt("versionCode") > installed) {
                info = new UpgradeInfo();
                info.versionName = release.optString("versionName");
                info.versionCode = release.getInt("versionCode");
                info.fileSize = release.optLong("fileSize");
            }
            upgradeInfo = info;
        } catch (Exception e) {
            Log.w("Beta", "upgrade check failed", e);
        }
    }
}
