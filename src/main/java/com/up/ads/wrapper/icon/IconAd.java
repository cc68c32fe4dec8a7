package com.up.ads.wrapper.icon;

import org.json.JSONObject;

/**
 * An icon ad of the placement config: shown for its key, with its image (a file of the app's assets), title and
 * button, and the link a tap opens.
 */
public class IconAd {
    public String key;
    public String image;
    public String title;
    public String button;
    public String link;

    /**
     * Missing keys give empty strings, never null, because optString defaults to "".
     */
    public static IconAd fromJson(JSONObject json) {
        IconAd icon = new IconAd();
        icon.key = json.optString("key");
        icon.image = json.optString("image");
        icon.title = json.optString("title");
        icon.button = json.optString("button");
        icon.link = json.optString("link");
        return icon;
    }
}
