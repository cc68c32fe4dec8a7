/*
 * Initializes the analytics SDK for phone devices in the game scenario and sends custom events
 * once that has run. init sets a static ready flag straight after configuration, then logs the
 * device id and MAC returned by getTestDeviceInfo. sendCustomEvent calls the plain event overload
 * when there are no params and the map overload otherwise.
 */
package com.sydedex.ads.platform;

import android.content.Context;

import com.sydedex.ads.platform.base.BaseAnalytics;
import com.sydedex.ads.utils.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.util.Map;

public class UmengAnalytics extends BaseAnalytics {

    /**
     * Static and shared by every instance, and it only ever goes from false to true.
     */
    private static boolean initSuccess = false;

    @Override
    public void init(Context context, String appId, String appName, String channel) {
        UMConfigure.init(context, appId, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_GAME);
        // The flag is set without checking any result from the two calls above, so events are
        // allowed as soon as init has returned.
        initSuccess = true;

        // The returned array always has two slots, but either slot can be null, in which case the
        // log prints "null".
        String[] testDeviceInfo = getTestDeviceInfo(context);
        if (testDeviceInfo != null && testDeviceInfo.length > 1) {
            Logger.i("UmengAnalticsImpl init success: appId=" + appId + ", appName=" + appName + ", channel=" + channel
                    + "\nUmeng device_info:"
                    + "\n{\"device_id\":\"" + testDeviceInfo[0] + "\",\"mac\":\"" + testDeviceInfo[1] + "\"}");
        } else {
            Logger.w("UmengAnalticsImpl init success but UmengAnalticsImpl getTestDeviceInfo error: testDeviceInfo is null or testDeviceInfo.length <= 1");
        }
    }

    @Override
    public void sendCustomEvent(Context context, String event, Map<String, String> params) {
        if (initSuccess) {
            // A null or empty map goes to the overload without params, so an event with {} is sent
            // as a bare event.
            if (params == null || params.size() < 1) {
                Logger.d("UmengAnalytics sendCustomEvent no param event\uff1a" + event);
                MobclickAgent.onEvent(context, event);
            } else {
                Logger.v("UmengAnalytics sendCustomEvent event\uff1a" + event);
                MobclickAgent.onEvent(context, event, params);
            }
        } else {
            Logger.e("umeng send event error: initSuccess is false!");
        }
    }

    /**
     * Returns {deviceId, mac}. The slots are filled only after both lookups have returned, so if
     * context is null or either lookup throws, both slots stay null.
     */
    public static String[] getTestDeviceInfo(Context context) {
        String[] deviceInfo = new String[2];
        if (context != null) {
            try {
                String deviceId = DeviceConfig.getDeviceIdForGeneral(context);
                String mac = DeviceConfig.getMac(context);
                deviceInfo[0] = deviceId;
                deviceInfo[1] = mac;
            } catch (Exception e) {
                // device info is optional; leave the entries empty
            }
        }
        return deviceInfo;
    }

}
