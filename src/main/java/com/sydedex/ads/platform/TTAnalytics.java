/*
 * Wraps TeaAgent analytics. init turns the string appId into the integer aid and sets the app name
 * and channel. sendCustomEvent forwards an event, with its params as JSON, only after an init has
 * succeeded.
 */
package com.sydedex.ads.platform;

import android.content.Context;

import com.sydedex.ads.platform.base.BaseAnalytics;
import com.sydedex.ads.utils.Logger;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.AppLogNewUtils;

import java.util.Map;

import org.json.JSONObject;

public class TTAnalytics extends BaseAnalytics {

    /**
     * Static, so the flag is shared by every instance, and nothing here ever sets it back to
     * false.
     */
    private static boolean initSuccess = false;

    @Override
    public void init(Context context, String appId, String appName, String channel) {
        // A non-numeric or null appId fails the init before the flag is set, so events stay
        // disabled, and the rest of the SDK's start goes on.
        try {
            TeaAgent.init(TeaConfigBuilder.create(context)
                    .setAppName(appName).setChannel(channel)
                    .setAid(Integer.valueOf(appId))
                    .createTeaConfig());
        } catch (NumberFormatException e) {
            Logger.e("TTAnalytics init failed: appId=" + appId);
            return;
        }
        initSuccess = true;
        Logger.i("TTAnalytics init success: appid=" + appId + ", appName=" + appName + ", channel=" + channel);
    }

    @Override
    public void sendCustomEvent(Context context, String event, Map<String, String> params) {
        // Events sent before a successful init are logged and dropped, not queued for later.
        if (initSuccess) {
            Logger.d("TTAnalytics sendCustomEvent");
            // The string map becomes a flat JSON object, so {"level":"3"} is sent as
            // {"level":"3"}.
            AppLogNewUtils.onEventV3(event, new JSONObject(params));
        } else {
            Logger.e("ttAnalytics send event error:initSuccess is false!");
        }
    }

}
