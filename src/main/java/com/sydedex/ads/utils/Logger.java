package com.sydedex.ads.utils;

import android.util.Log;

/**
 * The Hippo SDK's log, under the tag "hippo_sdk"; debug and verbose lines only after openDebugLog.
 */
public class Logger {
    private static final String TAG = "hippo_sdk";
    /**
     * Public and mutable; d and v print only while it is true, while i, w and e always print.
     */
    public static boolean isDebug = false;

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (isDebug) {
            Log.v(TAG, msg);
        }
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
