package com.up.channel;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The analytics identity of this install: a user id made once and kept in the preferences "up_analysis", and the
 * analytics app it reports to.
 */
public class UpAnalysis {
    private static String appId;
    private static String channel;

    /** The analytics app and channel the ads' events belong to. */
    public static synchronized void init(Context context, String appId, String channel) {
        UpAnalysis.appId = appId;
        UpAnalysis.channel = channel;
        // Reading the id here creates and saves it on the first init, so every later call returns
        // that same id.
        getUserId(context);
    }

    /**
     * Synchronized so that two first calls at once cannot each make and save a different id.
     */
    public static synchronized String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("up_analysis", Context.MODE_PRIVATE);
        String id = prefs.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the next getString already sees the new
            // id.
            prefs.edit().putString("user_id", id).apply();
        }
        return id;
    }
}
