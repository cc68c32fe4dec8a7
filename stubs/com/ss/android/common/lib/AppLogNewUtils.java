// Stand-in for the TeaAgent tracker's event upload: it prints each event it would send.
package com.ss.android.common.lib;

import org.json.JSONObject;

public class AppLogNewUtils {
    public static void onEventV3(String event, JSONObject params) {
        System.out.println("TeaAgent event " + event + " " + params);
    }
}
