// Stand-in for the TeaAgent tracker (a tracking service that can't be had here): it prints what it would count.
package com.ss.android.common.applog;

import android.content.Context;

public class TeaAgent {
    public static void init(TeaConfig config) {
        System.out.println("TeaAgent init aid=" + config.aid + " " + config.appName + " " + config.channel);
    }

    public static void onResume(Context context) {
        System.out.println("TeaAgent resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        System.out.println("TeaAgent pause " + context.getClass().getName());
    }
}
