/*
 * Reads and writes the SDK's private preferences file. Getters return null or 0 for missing keys.
 * Writes use apply, so they show at once in memory and reach disk later.
 */
package com.up.ads.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences ("up_ads").
 */
public class PrefsUtil {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("up_ads", Context.MODE_PRIVATE);
    }

    public static boolean hasKey(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * A stored 0 and a missing key read the same; use hasKey to tell them apart.
     */
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** True when the report under this name was last made a day or more ago, or never. */
    public static boolean isReportDue(Context context, String name) {
        // A name never stored reads as 0, so it is due. The stored value must be a millisecond
        // time written with putLong under the same name.
        return System.currentTimeMillis() - prefs(context).getLong(name, 0) >= DAY;
    }
}
