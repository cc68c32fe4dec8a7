package unnamed;

import android.content.Context;

/**
 * Starts the settings that the SDK has installed: loads them, then starts AppLog.
 */
public class Initializer {
    public static void init(Context context) {
        BaseSettings.getInstance().initOnce(context);
    }
}
