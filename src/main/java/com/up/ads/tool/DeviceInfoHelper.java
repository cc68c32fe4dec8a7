/*
 * Gathers facts about the app and the device for ad requests and events: package, version, locale,
 * screen size, orientation, model and ids. Each value is read fresh from the Context, Build or the
 * settings on every call. The two version getters share one package lookup that yields null on
 * failure, so they fall back to 0 or an empty string instead of throwing.
 */
package com.up.ads.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.syvivia.getgaidlib.AdvertisingIdClient;

/**
 * Facts about the app and the device for the ads' requests and events.
 */
public class DeviceInfoHelper {
    /**
     * Any exception from the package manager, such as the package not being found, becomes null
     * for the callers to handle.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getLocale(Context context) {
        // The locale's toString joins language and country with an underscore, for example
        // "en_US".
        return context.getResources().getConfiguration().locale.toString();
    }

    public static String getAId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getBuildModel() {
        return Build.MODEL;
    }

    public static String getBuildBrand() {
        return Build.BRAND;
    }

    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDmWidth(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().widthPixels);
    }

    public static String getDmHeight(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * True only when a package with that name is installed, since getPackageInfo throws when it is
     * not.
     */
    public static boolean hasFB(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The Google advertising id; on the main thread, which must not wait for Play services, or without it, the
     * Android id.
     */
    public static String getGaid(Context context) {
        String id = null;
        // The advertising id is looked up only off the main thread; any exception from the lookup
        // leaves id null.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                id = AdvertisingIdClient.getGoogleAdId(context);
            } catch (Exception ignored) {
            }
        }
        // A skipped lookup, a failed one and an empty id all fall back to the Android id.
        return TextUtils.isEmpty(id) ? getAId(context) : id;
    }

    public static String getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
    }
}
