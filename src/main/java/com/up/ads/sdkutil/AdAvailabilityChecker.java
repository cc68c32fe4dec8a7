/*
 * Decides at run time which ad network SDKs are bundled in the app by probing for their classes,
 * and reports their versions. Each per-network check asks AdThreadExecutor.isClassAvailable about
 * one or more class names held in AdReportKeys. isSdkSupported maps a dex file name onto those
 * checks, and isAdNetworkAvailable maps a network name onto them. getSdkVersion runs
 * isAdNetworkAvailable first, and only then calls into the matching SDK or reads a static field
 * through readStaticStringField, so an SDK's own classes are touched only after the presence
 * checks pass. Every method is static and the class holds no fields.
 */
package com.up.ads.sdkutil;

import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.amazon.device.ads.AdRegistration;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;

import java.lang.reflect.Field;

import jp.maio.sdk.android.MaioAds;

import unnamed.rl;

import com.up.ads.adapter.common.AdNetworkType;
import com.up.ads.constants.AdReportKeys;
import com.up.ads.common.util.AdThreadExecutor;

public class AdAvailabilityChecker {

    /**
     * Checks whether the SDK classes belonging to the given dex file name are present.
     */
    public static boolean isSdkSupported(String sdk) {
        // The Facebook core, Facebook exo player and dex jar names must match exactly; every other
        // network matches when its key appears anywhere in the given name, so a longer file name
        // containing the Unity key still counts as Unity. A name that matches a key but whose
        // classes are missing falls through to the next term, and a name matching nothing yields
        // false. A null name throws NullPointerException.
        return (sdk.contains(AdReportKeys.DEX_ADCOLONY) && isAdColonyAvailable())
                || (sdk.contains(AdReportKeys.DEX_APPLOVIN) && isAppLovinAvailable())
                || (sdk.equals(AdReportKeys.DEX_FACEBOOK) && isFacebookCoreAvailable())
                || (sdk.equals("dex_facebook_exo_player.jar") && isFacebookExoPlayerAvailable())
                || (sdk.equals(AdReportKeys.DEX_JAR) && isDexJarAvailable())
                || (sdk.contains(AdReportKeys.DEX_UNITY) && isUnityAvailable())
                || (sdk.contains(AdReportKeys.DEX_VUNGLE) && isVungleAvailable())
                || (sdk.contains(AdReportKeys.DEX_CHARTBOOST) && isChartboostAvailable())
                || (sdk.contains(AdReportKeys.DEX_PLAYABLEADS) && isPlayableAdsAvailable())
                || (sdk.contains(AdReportKeys.DEX_IRONSOURCE) && isIronSourceAvailable())
                || (sdk.contains(AdReportKeys.DEX_VK) && isVkAvailable())
                || (sdk.contains(AdReportKeys.DEX_MAIO) && isMaioAvailable())
                || (sdk.contains(AdReportKeys.DEX_NEND) && isNendAvailable())
                || (sdk.contains(AdReportKeys.DEX_AMAZON) && isAmazonAvailable());
    }

    public static boolean isAdMobAvailable() {
        // every class is looked up, without short-circuiting
        return AdThreadExecutor.isClassAvailable(AdReportKeys.ADMOB_CLASS_1)
                        & AdThreadExecutor.isClassAvailable(AdReportKeys.ADMOB_CLASS_2)
                        & AdThreadExecutor.isClassAvailable(AdReportKeys.ADMOB_CLASS_3)
                        & AdThreadExecutor.isClassAvailable(AdReportKeys.ADMOB_CLASS_4);
    }

    /**
     * Needs the newer AdMob class plus all four classes that isAdMobAvailable checks; when the
     * newer class is absent, && skips those four lookups entirely.
     */
    public static boolean isAdMobNewAvailable() {
        return AdThreadExecutor.isClassAvailable(AdReportKeys.ADMOB_NEW_CLASS)
                && isAdMobAvailable();
    }

    public static boolean isFacebookCoreAvailable() {
        // every class is looked up, without short-circuiting
        return AdThreadExecutor.isClassAvailable(AdReportKeys.FACEBOOK_CORE_CLASS_1)
                        & AdThreadExecutor.isClassAvailable(AdReportKeys.FACEBOOK_CORE_CLASS_2)
                        & AdThreadExecutor.isClassAvailable(AdReportKeys.FACEBOOK_CORE_CLASS_3)
                        & AdThreadExecutor.isClassAvailable(AdReportKeys.FACEBOOK_CORE_CLASS_4);
    }

    /**
     * The full Facebook network needs its own class on top of the four core classes, while
     * isSdkSupported uses only the core check for the Facebook dex name.
     */
    public static boolean isFacebookAvailable() {
        return AdThreadExecutor.isClassAvailable(AdReportKeys.FACEBOOK_CLASS)
                && isFacebookCoreAvailable();
    }

    public static boolean isVungleAvailable() {
        // Vungle counts as available only when the shared dex jar class is also present, so
        // without that jar Vungle is rejected here and in getSdkVersion.
        return AdThreadExecutor.isClassAvailable(AdReportKeys.VUNGLE_CLASS)
                && isDexJarAvailable();
    }

    public static boolean isAdColonyAvailable() {
        return AdThreadExecutor.isClassAvailable(AdReportKeys.ADCOLONY_CLASS);
    }

    public static boolean isUnityAvailable() {
        return AdThreadExecutor.isClassAvailable(AdReportKeys.UNITY_CLASS);
    }

    public static boolean isAppLovinAvailable() {
        return AdThreadExecutor.isClassAvailable(AdReportKeys.APPLOVIN_CLASS);
    }

    public static boolean isPlayableAdsAvailable() {
        // Both PlayableAds classes must be present; the inner variant below checks a separate pair
        // of classes.
        return AdThreadExecutor.isClassAvailable(AdReportKeys.PLAYABLEADS_CLASS_1)
                && AdThreadExecutor.isClassAvailable(AdReportKeys.PLAYABLEADS_CLASS_2);
    }

    public static boolean isPlayableAdsInnerAvailable() {
        return AdThreadExecutor.isClassAvailable(AdReportKeys.PLAYABLEADS_INNER_CLASS_1)
                && AdThreadExecutor.isClassAvailable(AdReportKeys.PLAYABLEADS_INNER_CLASS_2);
    }

    public static boolean isChartboostAvailable() {
        return AdThreadExecutor.isClassAvailable(AdReportKeys.CHARTBOOST_CLASS);
    }

    public static boolean isIronSourceAvailable() {
        return AdThreadExecutor.isClassAvailable(AdReportKeys.IRONSOURCE_CLASS);
    }

    public static boolean isVkAvailable() {
        return AdThreadExecutor.isClassAvailable(AdReportKeys.VK_CLASS);
    }

    public static boolean isMaioAvailable() {
        return AdThreadExecutor.isClassAvailable(AdReportKeys.MAIO_CLASS);
    }

    public static boolean isNendAvailable() {
        return AdThreadExecutor.isClassAvailable(AdReportKeys.NEND_CLASS);
    }

    public static boolean isDexJarAvailable() {
        return AdThreadExecutor.isClassAvailable(AdReportKeys.DEX_JAR_CLASS);
    }

    public static boolean isFacebookExoPlayerAvailable() {
        return AdThreadExecutor.isClassAvailable(AdReportKeys.FACEBOOK_EXO_PLAYER_CLASS);
    }

    public static boolean isAmazonAvailable() {
        return AdThreadExecutor.isClassAvailable(AdReportKeys.AMAZON_CLASS);
    }

    /**
     * Compares exactly against each AdNetworkType name and returns true at the first name whose
     * checks pass. INNER is accepted with no class check at all, and the _R names reuse the AdMob,
     * Facebook and IronSource checks of their base networks. Because && binds tighter than ||, the
     * unparenthesised terms at the end group the same way as the parenthesised ones. An unknown
     * name returns false and a null name throws NullPointerException.
     */
    public static boolean isAdNetworkAvailable(String adNetwork) {
        return (adNetwork.equals(AdNetworkType.ADMOB.getNetworkName()) && isAdMobAvailable())
                || (adNetwork.equals(AdNetworkType.ADMOB_NEW.getNetworkName()) && isAdMobNewAvailable())
                || (adNetwork.equals(AdNetworkType.ADCOLONY.getNetworkName()) && isAdColonyAvailable())
                || (adNetwork.equals(AdNetworkType.VUNGLE.getNetworkName()) && isVungleAvailable())
                || (adNetwork.equals(AdNetworkType.UNITY.getNetworkName()) && isUnityAvailable())
                || (adNetwork.equals(AdNetworkType.APPLOVIN.getNetworkName()) && isAppLovinAvailable())
                || (adNetwork.equals(AdNetworkType.CHARTBOOST.getNetworkName()) && isChartboostAvailable())
                || (adNetwork.equals(AdNetworkType.PLAYABLEADS.getNetworkName())
                && isPlayableAdsAvailable())
                || (adNetwork.equals(AdNetworkType.FACEBOOK.getNetworkName())
                && isFacebookAvailable())
                || (adNetwork.equals(AdNetworkType.IRONSOURCE.getNetworkName())
                && isIronSourceAvailable())
                || (adNetwork.equals(AdNetworkType.VK.getNetworkName()) && isVkAvailable())
                || (adNetwork.equals(AdNetworkType.PLAYABLEADS_INNER.getNetworkName())
                && isPlayableAdsInnerAvailable())
                || (adNetwork.equals(AdNetworkType.MAIO.getNetworkName()) && isMaioAvailable())
                || (adNetwork.equals(AdNetworkType.NEND.getNetworkName()) && isNendAvailable())
                || (adNetwork.equals(AdNetworkType.INNER.getNetworkName()))
                || adNetwork.equals(AdNetworkType.ADMOB_R.getNetworkName()) && isAdMobAvailable()
                || adNetwork.equals(AdNetworkType.FACEBOOK_R.getNetworkName()) && isFacebookAvailable()
                || adNetwork.equals(AdNetworkType.IRONSOURCE_R.getNetworkName()) && isIronSourceAvailable()
                || adNetwork.equals(AdNetworkType.AMAZON.getNetworkName()) && isAmazonAvailable();
    }

    public static String getSdkVersion(Context context, String netType) {
        // Stays N/A when the network name is unknown or its classes are missing, because the whole
        // lookup below is skipped.
        String version = "N/A";
        if (isAdNetworkAvailable(netType)) {
            // Catching Throwable also covers errors such as NoClassDefFoundError or
            // NoSuchMethodError that a partly present SDK can raise; any of them leaves an empty
            // version, which becomes N/A below.
            try {
                // These tests are separate ifs rather than an else-if chain, so each one is
                // evaluated; the three AdMob names share one version source.
                if (netType.equals(AdNetworkType.ADMOB.getNetworkName())
                        || netType.equals(AdNetworkType.ADMOB_NEW.getNetworkName())
                        || netType.equals(AdNetworkType.ADMOB_R.getNetworkName())) {
                    version = MobileAds.getVersionString();
                }
                if (netType.equals(AdNetworkType.ADCOLONY.getNetworkName())) {
                    version = AdColony.getSDKVersion();
                }
                if (netType.equals(AdNetworkType.UNITY.getNetworkName())) {
                    version = UnityAds.getVersion();
                }
                if (netType.equals(AdNetworkType.VUNGLE.getNetworkName())) {
                    // Vungle, AppLovin, PlayableAds and VK versions are read from a static field
                    // by reflection instead of a direct call; a failed read returns an empty
                    // string, which ends up as N/A.
                    version =
                            readStaticStringField(
                                    AdReportKeys.VUNGLE_VERSION_CLASS, AdReportKeys.VERSION_FIELD);
                }
                if (netType.equals(AdNetworkType.APPLOVIN.getNetworkName())) {
                    version =
                            readStaticStringField(
                                    AdReportKeys.APPLOVIN_VERSION_CLASS, AdReportKeys.APPLOVIN_VERSION_FIELD);
                }
                if (netType.equals(AdNetworkType.CHARTBOOST.getNetworkName())) {
                    version = Chartboost.getSDKVersion();
                }
                if (netType.equals(AdNetworkType.PLAYABLEADS.getNetworkName())) {
                    version =
                            readStaticStringField(
                                    AdReportKeys.PLAYABLEADS_VERSION_CLASS, AdReportKeys.VERSION_FIELD);
                }
                // Example: if the field holds x.y and the bidding class is present, the result is
                // "ver. x.y-bid". If the field read fails, fbVersion is empty, but the suffix
                // still makes the string non-empty, so the result is "ver. -nobid".
                if (netType.equals(AdNetworkType.FACEBOOK.getNetworkName()) || netType.equals(AdNetworkType.FACEBOOK_R.getNetworkName())) {
                    String fbVersion =
                            readStaticStringField(
                                    AdReportKeys.FACEBOOK_VERSION_CLASS, AdReportKeys.VERSION_FIELD);
                    if (AdThreadExecutor.isClassAvailable("com.facebook.bidding.FBAdBidRequest")) {
                        version = fbVersion + "-bid";
                    } else {
                        version = fbVersion + "-nobid";
                    }
                }
                if (netType.equals(AdNetworkType.IRONSOURCE.getNetworkName()) || netType.equals(AdNetworkType.IRONSOURCE_R.getNetworkName())) {
                    version = rl.c();
                }
                if (netType.equals(AdNetworkType.VK.getNetworkName())) {
                    version =
                            readStaticStringField(
                                    AdReportKeys.VK_VERSION_CLASS, "e");
                }
                if (netType.equals(AdNetworkType.PLAYABLEADS_INNER.getNetworkName())) {
                    version =
                            readStaticStringField(
                                    AdReportKeys.PLAYABLEADS_VERSION_CLASS, AdReportKeys.VERSION_FIELD);
                }
                if (netType.equals(AdNetworkType.MAIO.getNetworkName())) {
                    version = MaioAds.getSdkVersion();
                }
                if (netType.equals(AdNetworkType.NEND.getNetworkName())) {
                    // An empty string here means Nend always reports N/A once the empty check
                    // below runs.
                    version = "";
                }
                if (netType.equals(AdNetworkType.INNER.getNetworkName())) {
                    version = "3007.5";
                }
                if (netType.equals(AdNetworkType.APPLOVIN.getNetworkName())) {
                    version =
                            readStaticStringField(
                                    AdReportKeys.APPLOVIN_VERSION_CLASS, AdReportKeys.APPLOVIN_VERSION_FIELD);
                }
                if (netType.equals(AdNetworkType.AMAZON.getNetworkName())) {
                    version = AdRegistration.getVersion();
                }
            } catch (Throwable t) {
                version = "";
            }
            // TextUtils.isEmpty treats both null and empty as missing, so an SDK call that returns
            // null also yields N/A. Otherwise a version such as 1.2 becomes "ver. 1.2".
            if (TextUtils.isEmpty(version)) {
                version = "N/A";
            } else {
                version = "ver. " + version;
            }
        }
        return version;
    }

    /**
     * Returns the toString of a static field, including a private one, since setAccessible lifts
     * the access check. Any failure is swallowed and gives an empty string: class or field not
     * found, access refused, or a null field value making toString throw.
     */
    private static String readStaticStringField(String className, String fieldName) {
        String fieldValue = "";
        try {
            Class<?> clazz = Class.forName(className);
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            // For a static field Field.get ignores its argument, so passing the Class object works
            // here.
            fieldValue = field.get(clazz).toString();
        } catch (Throwable ignore) {
        }
        return fieldValue;
    }
}
