/*
 * Fetches the Hippo config text either from the app's assets or by a POST to the config server. It
 * then parses that text with Gson into an AndroidAdsConfig and keeps the config's version in a
 * static field. The two loaders only return raw JSON, and getJsonConfig is the one step that turns
 * it into objects.
 */
package com.sydedex.ads.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydedex.ads.bean.AndroidAdsConfig;
import com.sydedex.ads.listener.IRequestJsonConfigListener;
import com.sydedex.ads.network.HippoRequest;
import com.sydedex.ads.network.IRequestListener;
import com.sydedex.ads.utils.Logger;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Where the Hippo config comes from: the asset "hippo_config.json" shipped with the app, or a POST to the config
 * server (the setting "hippo.host", default http://localhost:8080, path /hippo/config) with the app's package and
 * version.
 */
public class AdsModel {
    public static final String LOCAL_CONFIG = "hippo_config.json";
    public static String HippoSDKConfigVersion;

    public static String getJsonConfigFromLocal(Context context) {
        try (InputStream in = context.getAssets().open(LOCAL_CONFIG)) {
            // The buffer is sized by available(). The loop reads until the buffer is full or the
            // stream ends, and only the bytes actually read are decoded.
            byte[] buffer = new byte[in.available()];
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(buffer, 0, read, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.e("AdsModel no local config: " + e.getMessage());
            // A missing asset or a read error yields null instead of throwing.
            return null;
        }
    }

    public static void getJsonConfigFromNetwork(Context context, final IRequestJsonConfigListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("package", context.getPackageName());
        try {
            // If the package lookup fails, the request goes out without versionCode.
            params.put("versionCode", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception ignored) {
        }
        String url = System.getProperty("hippo.host", "http://localhost:8080") + "/hippo/config";
        HippoRequest.sendPostRequest(url, params, new IRequestListener() {
            @Override
            public void onSuccess(String result) {
                // Both outcomes are forwarded unchanged to the caller's listener, on whatever
                // thread HippoRequest calls back on.
                listener.onSuccess(result);
            }

            @Override
            public void onFailure(int code, String message) {
                listener.onFailure(code, message);
            }
        });
    }

    /** The config, from a flat object or one wrapped in "android"; null for bad input. */
    public static AndroidAdsConfig getJsonConfig(String json) {
        try {
            JsonObject root = new JsonParser().parse(json).getAsJsonObject();
            JsonElement android = root.get("android");
            // For example, {"android":{"version":"2"}} parses the inner object and {"version":"2"}
            // parses the root itself. An "android" key that is not an object falls back to the
            // root.
            AndroidAdsConfig config = new Gson().fromJson(android != null && android.isJsonObject() ? android : root,
                    AndroidAdsConfig.class);
            if (config != null) {
                HippoSDKConfigVersion = config.getVersion();
            }
            return config;
        } catch (Exception e) {
            Logger.e("AdsModel bad config: " + e.getMessage());
            // Malformed JSON, a root that is not an object, and null input all end here as null.
            return null;
        }
    }
}
