package com.up.ads.common.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The SDK's worker thread: its tasks run in order, now or after a delay.
 */
public class AdThreadExecutor {
    private static Handler handler;

    private static synchronized Handler handler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("UPAdsWorker");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static void post(Runnable task) {
        handler().post(task);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        handler().postDelayed(task, delayMs);
    }

    public static void remove(Runnable task) {
        handler().removeCallbacks(task);
    }
}
