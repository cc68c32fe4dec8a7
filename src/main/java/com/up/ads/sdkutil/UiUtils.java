/*
 * Small UI helpers: a check for running on the main thread, and dp-to-pixel conversion by the
 * display density.
 */
package com.up.ads.sdkutil;

import android.os.Looper;
import android.util.DisplayMetrics;

import com.up.ads.UPAdsSdk;

public class UiUtils {
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static int dipToPx(long dipValue) {
        DisplayMetrics displayMetrics = UPAdsSdk.getContext().getResources().getDisplayMetrics();
        // Example: 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dipValue * displayMetrics.density);
    }
}
