package unnamed;

import android.util.Log;

/**
 * The game SDK's logger: messages at or above the level go to logcat. Level 2 (Log.VERBOSE) is debug mode; the
 * default, Log.WARN, keeps only warnings and errors.
 */
public class Logger {
    private static int level = Log.WARN;

    public static void setLevel(int level) {
        Logger.level = level;
    }

    public static boolean isDebug() {
        // Levels follow android.util.Log, where lower is more verbose: VERBOSE is 2, DEBUG 3, INFO
        // 4, WARN 5.
        return level <= Log.DEBUG;
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static boolean isEnabled() {
        return level <= Log.INFO;
    }

    public static void log(String tag, String msg) {
        // log is the same as debug: shown only at DEBUG or below.
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (level <= Log.WARN) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        // Errors are always logged, whatever the level. Null text is logged as "null".
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
