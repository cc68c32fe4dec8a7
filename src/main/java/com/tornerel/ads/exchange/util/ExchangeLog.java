/*
 * Writes debug and warning lines to the Android log under the caller's tag, with no switch to
 * silence them.
 */
package com.tornerel.ads.exchange.util;

import android.util.Log;

/**
 * The ad exchange's log.
 */
public class ExchangeLog {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
