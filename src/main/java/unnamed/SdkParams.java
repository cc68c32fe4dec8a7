/*
 * Static setters for global SDK values. The key, second key, channel, app id and SDK version go
 * straight to AppLog and are not kept here. The secret, name, SDK, helper, client info and common
 * parameter map are kept in static fields that this class does not read back.
 */
package unnamed;

import java.util.Map;

/**
 * The SDK's global parameters; the keys, channel, id and version also go to AppLog's request parameters.
 */
public class SdkParams {
    private static String appSecret;
    private static String appName;
    private static SdkInterface sdk;
    private static SdkHelper helper;
    private static ClientInfo clientInfo;
    private static Map<String, String> commonParams;

    public static void setAppKey(String appKey) {
        AppLog.setClientKey(appKey);
    }

    public static void setAppSecret(String appSecret) {
        SdkParams.appSecret = appSecret;
    }

    public static void setAppKeyDouyin(String appKeyDouyin) {
        AppLog.setClientKeyDouyin(appKeyDouyin);
    }

    public static void setChannel(String channel) {
        AppLog.setChannel(channel);
    }

    public static void setAppName(String appName) {
        SdkParams.appName = appName;
    }

    public static void setAppId(int appId) {
        AppLog.setAid(appId);
    }

    public static void setSdkVersion(int sdkVersion) {
        AppLog.setSdkVersion(sdkVersion);
    }

    public static void setSdk(SdkInterface sdk) {
        SdkParams.sdk = sdk;
    }

    public static void setHelper(SdkHelper helper) {
        SdkParams.helper = helper;
    }

    public static void setClientInfo(ClientInfo clientInfo) {
        SdkParams.clientInfo = clientInfo;
    }

    public static void setCommonParams(Map<String, String> commonParams) {
        // Stores the caller's map itself, so later changes the caller makes to that map show
        // through this field.
        SdkParams.commonParams = commonParams;
    }
}
