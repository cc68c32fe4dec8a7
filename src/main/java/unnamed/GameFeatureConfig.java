/*
 * Extends the login settings with one server-switched feature flag, added to each settings hook:
 * reading from preferences, writing to preferences and applying a fetched config. Each override
 * calls the parent first, so the inherited settings are still handled.
 */
package unnamed;

import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The game SDK's settings: the login settings plus the features the server config switches
 * ("play_time_enabled", on unless the config sets 0).
 */
public class GameFeatureConfig extends LoginSettings {
    /**
     * Stays true until stored preferences or a config say otherwise.
     */
    private boolean playTimeEnabled = true;

    public GameFeatureConfig(AppDataProvider provider) {
        super(provider);
    }

    public static GameFeatureConfig getInstance() {
        // The cast works only when the installed settings instance is of this class; otherwise it
        // throws ClassCastException.
        return (GameFeatureConfig) BaseSettings.getInstance();
    }

    public boolean isPlayTimeEnabled() {
        return playTimeEnabled;
    }

    @Override
    protected void writeSettings(SharedPreferences.Editor editor) {
        super.writeSettings(editor);
        editor.putBoolean("play_time_enabled", playTimeEnabled);
    }

    @Override
    protected void readSettings(SharedPreferences pref) {
        super.readSettings(pref);
        playTimeEnabled = pref.getBoolean("play_time_enabled", true);
    }

    @Override
    protected boolean applyConfig(JSONObject config) {
        boolean changed = super.applyConfig(config);
        // Any non-zero value enables the feature; what getConfigInt returns for a missing key is
        // decided in the parent.
        boolean enabled = getConfigInt(config, "play_time_enabled") != 0;
        if (enabled != playTimeEnabled) {
            playTimeEnabled = enabled;
            // The result is true when this flag or any parent setting changed.
            changed = true;
        }
        return changed;
    }
}
