package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sw.playablead.business.recommend.models.PlayableRecommendedAdsConfig;
import com.sw.playablead.scene.models.MetaDataModel;

/**
 * The placement config: a JSON object of MetaDataModel's fields, its "ads" the PlayableAdModel fields (see the
 * README). It is cached as it came, stamped with the time it was saved.
 */
public class ConfigParser {
    /** The config, or null when the text is none or has no ads. */
    public static MetaDataModel parse(String json) {
        try {
            // Gson gives null for null or empty text. Malformed text throws and also ends in null.
            MetaDataModel model = new Gson().fromJson(json, MetaDataModel.class);
            return model == null || model.ads == null ? null : model;
        } catch (Exception e) {
            return null;
        }
    }

    /** The config as it is cached: stamped with the time it is saved. */
    public static String encode(String json) {
        // Unlike parse, this throws on text that is not a JSON object, so pass it only text that
        // parse accepted.
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();
        // Any savedTime already in the text is replaced.
        object.addProperty("savedTime", System.currentTimeMillis());
        return object.toString();
    }

    /** The recommended ads' list, or null when the text is none or has no ads. */
    public static PlayableRecommendedAdsConfig parseAdsConfig(String json) {
        try {
            PlayableRecommendedAdsConfig config = new Gson().fromJson(json, PlayableRecommendedAdsConfig.class);
            return config == null || config.ads == null ? null : config;
        } catch (Exception e) {
            return null;
        }
    }

    /** The list as it is cached: stamped with the time it was fetched, unless the server gave one. */
    public static String extractConfigJson(String json) {
        // Throws on text that is not a JSON object.
        JsonObject object = new JsonParser().parse(json).getAsJsonObject();
        // A fetchTime the server sent is kept, so the cache age counts from the server's time.
        if (!object.has("fetchTime")) {
            object.addProperty("fetchTime", System.currentTimeMillis());
        }
        return object.toString();
    }
}
