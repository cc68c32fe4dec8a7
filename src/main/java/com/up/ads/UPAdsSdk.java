package com.up.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.up.ads.abtest.AbTestManager;
import com.up.ads.placement.core.AdapterRegistry;
import com.up.ads.tool.AccessPrivacyInfoManager;
import com.up.ads.tool.AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum;
import com.up.ads.tool.Logger;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The UP ads SDK: started from the game's activity, which stays its context, it loads the placements of the config
 * that ships with the app; the zone, the customer id, the privacy answer, the EU check and the A/B config.
 */
public class UPAdsSdk {
    /**
     * Auto keeps the build's default for sIsIpForeign; the other two set it in init.
     */
    public enum UPAdsGlobalZone {
        UPAdsGlobalZoneForeign,
        UPAdsGlobalZoneDomestic,
        UPAdsGlobalZoneAuto
    }

    public interface UPAccessPrivacyInfoStatusCallBack {
        void onAccessPrivacyInfoAccepted();

        void onAccessPrivacyInfoDefined();
    }

    public interface UPEuropeanUnionUserCheckCallBack {
        void isEuropeanUnionUser(boolean isEU);
    }

    /** The European Economic Area and the United Kingdom, where the privacy rules apply. */
    private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI",
            "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB");

    /** Whether the ads come from the networks' servers abroad rather than in China. */
    public static boolean sIsIpForeign = !BuildConfig.ADS_BUILD_DOMESTIC;
    /**
     * Weak, so the SDK does not keep a finished activity alive; getContext then returns null.
     */
    private static WeakReference<Activity> sActivity;
    private static long sInitTimestamp;
    private static UPAdsGlobalZone sZone = UPAdsGlobalZone.UPAdsGlobalZoneAuto;
    private static String sCustomerId;
    private static String sAbtAppId;

    public static void init(Activity activity, UPAdsGlobalZone zone) {
        // Each init replaces the stored activity, zone and timestamp.
        sActivity = new WeakReference<>(activity);
        sZone = zone;
        sInitTimestamp = System.currentTimeMillis();
        // Auto leaves sIsIpForeign as it was, from the build or an earlier init.
        if (zone != UPAdsGlobalZone.UPAdsGlobalZoneAuto) {
            sIsIpForeign = zone == UPAdsGlobalZone.UPAdsGlobalZoneForeign;
        }
        Logger.info("UPAdsSdk init, zone " + zone);
        AdapterRegistry.getInstance().init(activity);
    }

    /**
     * Milliseconds since the epoch at the last init; 0 before any init.
     */
    public static long getInitTimestamp() {
        return sInitTimestamp;
    }

    public static Context getContext() {
        return sActivity == null ? null : sActivity.get();
    }

    public static UPAdsGlobalZone getZone() {
        return sZone;
    }

    public static void setCustomerId(String customerId) {
        sCustomerId = customerId;
    }

    public static void updateAccessPrivacyInfoStatus(Context context, UPAccessPrivacyInfoStatusEnum status) {
        AccessPrivacyInfoManager.setStatus(context, status);
    }

    public static UPAccessPrivacyInfoStatusEnum getAccessPrivacyInfoStatus(Context context) {
        return AccessPrivacyInfoManager.getStatus(context);
    }

    /** Tells the stored answer, or asks the player on the game's screen and keeps the answer. */
    public static void notifyAccessPrivacyInfoStatus(final Context context, final UPAccessPrivacyInfoStatusCallBack callback) {
        // A stored answer is passed on at once, with no dialog.
        UPAccessPrivacyInfoStatusEnum status = getAccessPrivacyInfoStatus(context);
        if (status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted) {
            callback.onAccessPrivacyInfoAccepted();
            return;
        }
        if (status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined) {
            callback.onAccessPrivacyInfoDefined();
            return;
        }
        final Activity activity = sActivity == null ? null : sActivity.get();
        // With no live activity nothing is shown and the callback never runs.
        if (activity == null) {
            return;
        }
        // A dialog needs the UI thread and an activity window.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so back cannot dismiss it; each button stores its answer before
                // calling back.
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.ad_gdpr_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ad_gdpr_accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateAccessPrivacyInfoStatus(context, UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
                                callback.onAccessPrivacyInfoAccepted();
                            }
                        })
                        .setNegativeButton(R.string.ad_gdpr_define, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateAccessPrivacyInfoStatus(context, UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
                                callback.onAccessPrivacyInfoDefined();
                            }
                        })
                        .show();
            }
        });
    }

    /** From the SIM's country, or the locale's where there is no SIM. */
    public static void isEuropeanUnionUser(Context context, UPEuropeanUnionUserCheckCallBack callback) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // No telephony service counts as no SIM.
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            // The locale's country may be empty, which gives false rather than an exception.
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        // Upper-cased to match the list, so "fr" from the SIM becomes "FR"; the callback runs at
        // once on the calling thread.
        callback.isEuropeanUnionUser(EU_COUNTRIES.contains(country.toUpperCase(Locale.ROOT)));
    }

    /**
     * Starts fetching the A/B config of the app: the orientation is the request's type, the platform, version and
     * version code its extra.
     */
    public static void initAbtConfigJson(String appId, boolean test, int orientation, String platform, String version,
                                         int vcode, String[] hosts) {
        // Kept for getAbtConfig, which looks the config up under this id.
        sAbtAppId = appId;
        String extra;
        try {
            // For example {"platform":"android","version":"1.2","vcode":12}; a JSON error leaves
            // the extra empty.
            extra = new JSONObject().put("platform", platform).put("version", version).put("vcode", vcode).toString();
        } catch (Exception e) {
            extra = "";
        }
        // Call after init, or the context passed on is null.
        AbTestManager.getInstance(appId).init(getContext(), appId, test, orientation, extra, null, 10000, hosts);
    }

    /** The A/B config under the key, or null. */
    public static JSONObject getAbtConfig(String key) {
        Context context = getContext();
        // Null before init or once the activity is gone, without asking the A/B manager.
        return context == null ? null : AbTestManager.getInstance(sAbtAppId).getConfig(context, key);
    }
}
