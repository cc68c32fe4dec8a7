/*
 * Gathers app, device, network, battery and screen details into one string-to-string map, mostly
 * under double-underscore keys, along with the given app key. The single static method reads each
 * value in a fixed order from DeviceInfoHelper, UpAnalysis, Util, DeviceStats and the Android
 * framework, and returns whatever it managed to collect.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.up.ads.tool.DeviceInfoHelper;
import com.up.channel.UpAnalysis;
import com.up.channel.Util;

import java.util.HashMap;

public class AppInfoBuilder {

    public static HashMap<String, String> buildAppInfo(Context context, String appKey) {
        HashMap<String, String> map = new HashMap<>();
        // Any Throwable from a lookup ends the filling early, but keys already put stay in the
        // map, so callers get a partial map rather than an exception.
        try {
            map.put("__app_key", appKey);
            map.put("__os", "android");
            map.put("__ver_code", DeviceInfoHelper.getVersionName(context));
            map.put("__system_version", Build.VERSION.RELEASE);
            map.put("__language", DeviceInfoHelper.getLocale(context));
            map.put("__sta_token", UpAnalysis.getUserId(context));
            map.put("__model", DeviceInfoHelper.getBuildModel());
            map.put("__brand", DeviceInfoHelper.getBuildBrand());
            map.put("__w", DeviceInfoHelper.getDmWidth(context));
            map.put("__h", DeviceInfoHelper.getDmHeight(context));
            map.put("__gaid", DeviceInfoHelper.getGaid(context));
            map.put("__target_api", String.valueOf(Build.VERSION.SDK_INT));
            map.put("__net", Util.getNetworkSubTypeName(context));
            // Booleans are turned into labels or text here because the map holds only strings: the
            // map gets "tablet" or "phone", and sound state becomes "true" or "false".
            map.put("__device_type", DeviceStats.isTablet(context) ? "tablet" : "phone");
            map.put("__sound_enabled", String.valueOf(DeviceStats.isSoundEnabled(context)));
            map.put("volume", String.valueOf(DeviceStats.getVolume(context)));
            map.put("__battery_state", DeviceStats.getBatteryState(context));
            map.put("__battery_level", String.valueOf(DeviceStats.getBatteryLevel(context)));
            String orientation = "l"; //横屏
            int deviceOrientation = context.getResources().getConfiguration().orientation;
            // Configuration orientation 2 is Android's landscape constant, and any other value,
            // including portrait or undefined, yields "p". For example, orientation 1 replaces the
            // default "l" with "p".
            if (deviceOrientation != 2) { //竖屏
                orientation = "p";
            }
            map.put("__orientation", orientation);
            // The value is "1" only when the state equals MEDIA_MOUNTED exactly. A read-only mount
            // or a missing card gives "0".
            map.put("__has_sd_card", Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? "1" : "0");
            map.put("__install_fb", DeviceInfoHelper.hasFB(context) ? "1" : "0");
            map.put("__android_id", DeviceInfoHelper.getAId(context));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return map;
    }
}
