/*
 * Runs a background thread with its own Looper that polls whether the app is in the foreground and
 * passes the result to GamePeriodManager. Two message codes drive it: 0 opens or extends a period
 * and schedules a check, and 1 extends the period while in the foreground or closes it and times
 * the background stretch otherwise. Each check reschedules itself every 15000 ms. Activity start
 * and stop callbacks keep a count of visible activities, posting 0 when the count rises from zero
 * and 1 when it falls to zero. The handler is static and created in run, so nothing can be
 * scheduled before the thread starts.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class GamePlayTimeRecorder extends Thread implements CallbackHandler.MessageCallback {
    /**
     * Null until run creates it on the recorder thread; every scheduling call and stopRecorder
     * check it first.
     */
    private static CallbackHandler handler;

    /**
     * Written by the activity callbacks and read on the recorder thread by isForeground, hence
     * volatile.
     */
    private volatile int activityCount;
    private Context appContext;
    private ActivityManager activityManager;
    private static GamePlayTimeRecorder recorder = null;
    private AtomicBoolean stopped = null;
    /**
     * Start of the current background stretch, or 0 while no stretch is being timed.
     */
    private long sessionStartTime = 0;

    private GamePlayTimeRecorder(Context context) {
        // A recorder created from an Activity counts that activity as already visible.
        this.activityCount = context instanceof Activity ? 1 : 0;
        this.stopped = new AtomicBoolean(false);
        this.appContext = context.getApplicationContext();
        this.activityManager = (ActivityManager) this.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Callbacks are registered only when the application context is an Application; otherwise
        // activityCount keeps its initial value.
        if(!(this.appContext instanceof Application)) {
            return;
        }
        ((Application)this.appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }
            @Override
            public void onActivityDestroyed(Activity activity) {
            }
            @Override
            public void onActivityPaused(Activity activity) {
            }
            @Override
            public void onActivityResumed(Activity activity) {
            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }
            @Override
            public void onActivityStarted(Activity activity) {
                // Going from zero visible activities to one posts a start message at once.
                if(GamePlayTimeRecorder.this.activityCount == 0) {
                    GamePlayTimeRecorder.this.scheduleStart(0L);
                }
                ++GamePlayTimeRecorder.this.activityCount;
            }
            @Override
            public void onActivityStopped(Activity activity) {
                --GamePlayTimeRecorder.this.activityCount;
                // When the last visible activity stops, a check is posted at once so the period is
                // closed promptly.
                if(GamePlayTimeRecorder.this.activityCount == 0) {
                    GamePlayTimeRecorder.this.scheduleCheck(0L);
                }
            }
        });
    }

    public static void startRecorder(Context context) {
        // Thread.start can run only once per instance, so this must not be called again on the
        // same recorder; after stopRecorder clears the singleton, the next call builds a new one.
        GamePlayTimeRecorder.getInstance(context).start();
    }

    private static GamePlayTimeRecorder getInstance(Context context) {
        if(GamePlayTimeRecorder.recorder == null) {
            synchronized(GamePlayTimeRecorder.class) {
                if(GamePlayTimeRecorder.recorder == null) {
                    GamePlayTimeRecorder.recorder = new GamePlayTimeRecorder(context);
                }
            }
        }

        return GamePlayTimeRecorder.recorder;
    }

    private void installExceptionHandler() {
        // Any exception that escapes on this thread stops the recorder and is logged.
        this.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                GamePlayTimeRecorder.this.stopRecorder();
                Logger.error("GamePlayTimeRecorder", e.getMessage(), e);
            }
        });
    }

    private void scheduleStart(long delay) {
        if(GamePlayTimeRecorder.handler!=null && !this.stopped.get()) {
            // Removing both codes first keeps at most one message pending, so the start and check
            // loops never run side by side. The request is dropped if the handler does not exist
            // yet or the recorder has stopped.
            GamePlayTimeRecorder.handler.removeMessages(0);
            GamePlayTimeRecorder.handler.removeMessages(1);
            Message message = GamePlayTimeRecorder.handler.obtainMessage();
            message.what = 0;
            GamePlayTimeRecorder.handler.sendMessageDelayed(message, delay);
        }
    }

    private void scheduleCheck(long delay) {
        if(GamePlayTimeRecorder.handler!=null && !this.stopped.get()) {
            // Same single-pending-message rule as scheduleStart, but posts code 1.
            GamePlayTimeRecorder.handler.removeMessages(0);
            GamePlayTimeRecorder.handler.removeMessages(1);
            Message message = GamePlayTimeRecorder.handler.obtainMessage();
            message.what = 1;
            GamePlayTimeRecorder.handler.sendMessageDelayed(message, delay);
        }
    }

    // Stops the recorder once the app has stayed in the background for an hour.
    private void checkBackgroundTimeout() {
        long now = System.currentTimeMillis();
        // The first background check records the stretch start. Later checks, each about 15000 ms
        // apart, stop the recorder at the first one at least 3600000 ms later. A start message
        // resets the stretch to 0.
        if(this.sessionStartTime == 0) {
            this.sessionStartTime = now;
        }
        else if((now-this.sessionStartTime) >= 3600000L) {
            this.stopRecorder();
        }
    }

    private boolean isForeground() {
        try {
            // Above API level 14 the callback-kept count decides; on older versions the package of
            // the top running task is compared with this app's package.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if(this.activityCount > 0) {
                    return true;
                }

                return false;
            }

            if(this.activityManager.getRunningTasks(1).get(0).topActivity.getPackageName().equals(this.appContext.getPackageName())) {
                return true;
            }
        }
        catch(Exception e) {
        }
        // Any exception, such as an empty task list, counts as not in the foreground.
        return false;
    }

    public void stopRecorder() {
        // Does nothing before run has created the handler.
        if(GamePlayTimeRecorder.handler != null) {
            try {
                // The stopped flag makes later scheduling calls drop their messages. Quitting the
                // looper lets Looper.loop in run return, which ends the thread.
                this.stopped.compareAndSet(false, true);
                GamePlayTimeRecorder.handler.getLooper().quit();
                // Clearing the singleton lets a later startRecorder create a fresh recorder.
                GamePlayTimeRecorder.recorder=null;
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        if(msg != null) {
            try {
                switch(msg.what) {
                    case 0:
                        // A start means the app is visible again, so any background stretch being
                        // timed is discarded.
                        this.sessionStartTime = 0;
                        GamePeriodManager.getInstance().recordGamePeriod(false);
                        this.scheduleCheck(15000L);
                        break;
                    case 1:
                        if(this.isForeground()) {
                            GamePeriodManager.getInstance().recordGamePeriod(false);
                        }
                        else {
                            if(Logger.isDebug()) {
                                Log.e("GamePlayTimeRecorder", "handleMsg: 用户已经退到后台 此时更新终止时间 ---");
                            }

                            // Closes the period while in the background; further checks find no
                            // open period, so they only advance the background timeout.
                            GamePeriodManager.getInstance().recordGamePeriod(true);
                            this.checkBackgroundTimeout();
                        }

                        this.scheduleCheck(15000L);
                        break;
                    default:
                        break;
                }
            }
            catch(Exception e) {
                // Any failure still reschedules the check, which keeps the polling loop alive.
                this.scheduleCheck(15000L);
            }
        }
    }

    @Override
    public void run() {
        // The order matters: prepare the Looper, bind the handler to it, and set up the DAO before
        // the first start message is handled. Looper.loop then blocks until stopRecorder quits it.
        this.installExceptionHandler();
        Looper.prepare();
        GamePlayTimeRecorder.handler = new CallbackHandler(Looper.myLooper(), this);
        GamePeriodManager.getInstance().init(this.appContext);
        this.scheduleStart(0L);
        Looper.loop();
    }
}
