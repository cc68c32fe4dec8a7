/*
 * Static logging switch: messages flagged as debug reach logcat only when debugEnabled is set, and
 * others only when infoEnabled is set. Every message also goes through the main thread to the
 * LogCallback, when one is set.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class PlayableLog {

  public static boolean debugEnabled = false;

  public static boolean infoEnabled = false;

  private static Handler mainHandler = new Handler(Looper.getMainLooper());

  private static LogCallback callback;

  public static void setDebugEnabled(boolean enable) {
    debugEnabled = enable;
  }

  public static void setInfoEnabled(boolean enable) {
    infoEnabled = enable;
  }

  public static void logInfo(String source) {
    log(source, false);
  }

  public static void log(final String source, boolean debug) {
    if (debug) {
      if (debugEnabled) {
        Log.i("SW_PLAYABLEAD", source);
      }
    } else if (infoEnabled) {
      Log.i("SW_PLAYABLEAD", source);
    }
    // The callback gets every message regardless of both flags.
    if (callback != null) {
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          callback.onLog(source);
        }
      });
    }
  }
}
