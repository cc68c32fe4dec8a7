package com.up.channel;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The analytics identity of this install: a user id made once and kept in the preferences "up_analysis".
 */
public class UpAnalysis {
    public static synchronized String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("up_analysis", Context.MODE_PRIVATE);
        String id = prefs.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", id).apply();
        }
        return id;
    }
}
