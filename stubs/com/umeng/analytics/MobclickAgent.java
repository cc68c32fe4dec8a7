// Stand-in for Umeng's analytics agent (a tracking service that can't be had here): it prints each event it would
// upload, and the resumes and pauses it would count.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {
    public enum EScenarioType {
        E_UM_GAME
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onResume(Context context) {
        System.out.println("Umeng resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        System.out.println("Umeng pause " + context.getClass().getName());
    }

    public static void onEvent(Context context, String event) {
        System.out.println("Umeng event " + event);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        System.out.println("Umeng event " + event + " " + new TreeMap<>(params));
    }
}
