package com.up.ads.common.util;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's worker thread: its tasks run in order, now or after a delay; long tasks run on a pool beside it.
 */
public class AdThreadExecutor {
    private static Handler handler;
    private static final ExecutorService background = Executors.newCachedThreadPool();

    /**
     * Synchronized so that only one worker thread is ever started, on first use.
     */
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
        // Only drops tasks that haven't run yet, matched by the same Runnable object.
        handler().removeCallbacks(task);
    }

    /**
     * execute, schedule and cancel do the same as post, postDelayed and remove.
     */
    public static void execute(Runnable task) {
        post(task);
    }

    public static void schedule(Runnable task, long delayMs) {
        postDelayed(task, delayMs);
    }

    public static void cancel(Runnable task) {
        remove(task);
    }

    public static void runInBackground(Runnable task) {
        // The cached pool adds threads as needed, so long tasks don't hold up the worker.
        background.execute(task);
    }

    /** Whether the class is in the app, as an ad network's SDK is when it ships. */
    public static boolean isClassAvailable(String className) {
        try {
            // This also initializes the class. Throwable is caught because a class that fails to
            // link or initialize throws an Error, not an Exception.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
