/*
 * Takes one-off device readings for ad events by querying system services, sticky broadcasts and
 * settings on each call. Nothing is cached, so each getter reflects the moment it runs. The
 * network name comes from the channel's Util.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.up.channel.Util;

import java.util.TimeZone;

/**
 * Device facts for the ad events: memory and storage in bytes, country, carrier, network, time zone, battery per
 * cent, screen brightness and media volume.
 */
public class DeviceStats {
    /**
     * Fills a fresh MemoryInfo from ActivityManager; both RAM getters call it, so each reading
     * makes its own query.
     */
    private static ActivityManager.MemoryInfo memory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static long getTotalRam(Context context) {
        // Reported in bytes.
        return memory(context).totalMem;
    }

    public static long getAvailableRam(Context context) {
        return memory(context).availMem;
    }

    public static long getTotalRom() {
        // Sizes are for the internal data partition, in bytes, not for external storage.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getAvailableRom() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static String getCountry(Context context) {
        // The country of the app's configured locale, such as "US", which can be empty; it is not
        // read from the SIM or the network.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when there is no telephony service, and the operator name itself can also be
        // empty.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static String getNetworkState(Context context) {
        return Util.getNetworkSubTypeName(context);
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static int getBatteryLevel(Context context) {
        // Registering a null receiver returns the last sticky battery broadcast without
        // subscribing to updates; the result is null when none has been sent.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer per cent: level 45 with scale 50 gives 90. A scale of zero or below returns -1
        // instead of dividing by zero, and a missing level gives a negative result.
        return scale <= 0 ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / scale;
    }

    public static int getBrightness(Context context) {
        // The raw system setting, or -1 when it is absent.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    public static int getVolume(Context context) {
        // The music stream's step index, not a per cent; its maximum differs from device to
        // device.
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** "charging", "full" or "discharging". */
    public static String getBatteryState(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A missing broadcast gives -1, which falls through to "discharging" just as "not
        // charging" and "unknown" do.
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING ? "charging"
                : status == BatteryManager.BATTERY_STATUS_FULL ? "full" : "discharging";
    }

    public static boolean isTablet(Context context) {
        // Masks out the screen-size bits of screenLayout, so large and xlarge layouts count as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isSoundEnabled(Context context) {
        // Only the normal ringer mode counts as sound on; silent and vibrate both give false
        // whatever the media volume.
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }
}
