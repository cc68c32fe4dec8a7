/*
 * Parses an ms creative from JSON into public fields. Every text field defaults to "" and every
 * tracker array to an empty array, so after a successful parse no field is null. Only text that is
 * not a JSON object makes parse return null.
 */
package com.tornerel.ads.exchange.ms;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An ms creative, parsed from its JSON (the keys are listed in the README).
 */
public class AdInfo {
    /** 1 an image, 2 a video. */
    public int creativeType;
    /** 0 opens the landing page, 1 downloads the app. */
    public Integer interactionType;
    /**
     * Each of these text fields is "" when its key is absent.
     */
    public String adUnitId;
    public String iconUrl;
    public String title;
    public String description;
    /** The first of imageUrls. */
    public String imageUrl;
    /**
     * Never null after parse; imageUrl holds its first entry.
     */
    public JSONArray imageUrls;
    public float rating;
    public String buttonText;
    public String packageName;
    public String appName;
    public String downloadUrl;
    public String landingUrl;
    public String videoUrl;
    /**
     * Each tracker array is empty, never null, when its key is absent; Converter turns these into
     * URL lists.
     */
    public JSONArray impressionTrackers;
    public JSONArray clickTrackers;
    public JSONArray closeTrackers;
    public JSONArray startTrackers;
    public JSONArray firstQuartileTrackers;
    public JSONArray midpointTrackers;
    public JSONArray thirdQuartileTrackers;
    public JSONArray completeTrackers;

    /** The creative, or null when the text is no JSON object. */
    public static AdInfo parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            AdInfo ad = new AdInfo();
            // optInt gives 0 when the key is absent or not a number, which is neither of the two
            // documented types.
            ad.creativeType = o.optInt("creative_type");
            // Boxed from optInt, so this is 0 rather than null when absent, and a creative with no
            // interaction type opens its landing page.
            ad.interactionType = o.optInt("interaction_type");
            ad.adUnitId = o.optString("ad_unit_id");
            ad.iconUrl = o.optString("icon_url");
            ad.title = o.optString("title");
            ad.description = o.optString("description");
            ad.imageUrls = array(o, "image_urls");
            // optString(0) gives "" for an empty array.
            ad.imageUrl = ad.imageUrls.optString(0);
            // A missing or non-numeric rating becomes 0, narrowed from double to float.
            ad.rating = (float) o.optDouble("rating", 0);
            ad.buttonText = o.optString("button_text");
            ad.packageName = o.optString("package_name");
            ad.appName = o.optString("app_name");
            ad.downloadUrl = o.optString("download_url");
            ad.landingUrl = o.optString("landing_url");
            ad.videoUrl = o.optString("video_url");
            ad.impressionTrackers = array(o, "impression_trackers");
            ad.clickTrackers = array(o, "click_trackers");
            ad.closeTrackers = array(o, "close_trackers");
            ad.startTrackers = array(o, "start_trackers");
            ad.firstQuartileTrackers = array(o, "first_quartile_trackers");
            ad.midpointTrackers = array(o, "midpoint_trackers");
            ad.thirdQuartileTrackers = array(o, "third_quartile_trackers");
            ad.completeTrackers = array(o, "complete_trackers");
            return ad;
        } catch (Exception e) {
            // Any failure, including null or non-object text, gives null rather than a partly
            // filled creative.
            return null;
        }
    }

    /**
     * A missing key, or a value that is not an array, gives a new empty array, so callers iterate
     * without null checks.
     */
    private static JSONArray array(JSONObject o, String key) {
        JSONArray array = o.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }
}
