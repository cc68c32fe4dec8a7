/*
 * Flattens one JSON object into a map from each member name to that member's value as text.
 */
package com.sydedex.ads.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtil {
    /** The JSON object's members as texts; empty for no or bad JSON. */
    public static Map<String, String> getMapFromJson(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns a value that is not a string into its text, so a number 3 is
                // stored as "3" and a nested object as its JSON text.
                map.put(key, object.optString(key));
            }
        } catch (Exception e) {
            // A failure is only logged, and the map is returned with whatever was gathered, so
            // callers get an empty map rather than an exception.
            Logger.w("JsonUtil bad json: " + json);
        }
        return map;
    }
}
