package unnamed;

import android.content.Context;

/**
 * Asks the settings to fetch the server config, within their own rate limit.
 */
public class ConfigManager {
    private static ConfigManager instance;
    private final Context context;

    private ConfigManager(Context context) {
        // The application context is kept so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used. Later contexts are ignored.
            instance = new ConfigManager(context);
        }
        return instance;
    }

    public void fetch() {
        BaseSettings.getInstance().requestConfigIfNeeded(context);
    }
}
