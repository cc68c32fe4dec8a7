/*
 * Holds only string constants: report parameter and event names, the names used to reach the Unity
 * player, dex file names with a probe class for each ad network SDK, and where SDK versions are
 * kept. As compile-time constants they are copied into every class that uses them, so a changed
 * value takes effect only after those classes are recompiled.
 */
package com.up.ads.constants;

/**
 * Names the SDK reports with, and the Unity player it reaches the game through.
 */
public class AdReportKeys {
    public static final String KEY_EVENT = "event";
    public static final String KEY_VALUE = "value";
    /**
     * KEY_ADAPTER_NAME ("adapter") and ADAPTER_NAME ("adapter_name") are different keys; swapping
     * them moves a value into another report field.
     */
    public static final String KEY_ADAPTER_NAME = "adapter";
    /**
     * Ends in a space, so appended text reads as a separate word.
     */
    public static final String MESSAGE_LOG_PREFIX = "send to game: ";
    /**
     * PLAYER_CLASS_NAME through SEND_MESSAGE_METHOD_NAME are plain strings, not class or method
     * references, so the compiler can't check them and a wrong name fails only at run time.
     */
    public static final String PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer";
    public static final String ACTIVITY_FIELD_NAME = "currentActivity";
    public static final String ACTIVITY_CLASS_NAME = "android.app.Activity";
    public static final String SEND_MESSAGE_METHOD_NAME = "UnitySendMessage";

    public static final String AD_UNIT_ID = "ad_unit_id";
    public static final String PLACEMENT_ID = "placement_id";
    public static final String ADAPTER_NAME = "adapter_name";
    public static final String LOAD_TIME = "load_time";
    public static final String EVENT_LOAD = "load";
    public static final String EVENT_LOAD_SUCCESS = "load_success";
    public static final String EVENT_LOAD_FAIL = "load_fail";
    public static final String WIFI = "wifi";
    public static final String INTERSTITIAL_KEY = "interstitial";
    public static final String KEY_RANK = "rank";
    public static final String KEY_LOADED = "loaded";
    public static final String KEY_PRICE = "price";
    /**
     * AdInfo.getRequestId and AdInfo.getId give the same text, so where an AdInfo supplies both,
     * the request id and the ad's id carry equal values.
     */
    public static final String KEY_REQUEST_ID = "request_id";

    // The dex files an ad network's SDK may ship in, and a class of each SDK that is there when it ships.
    public static final String DEX_ADCOLONY = "dex_adcolony";
    public static final String DEX_APPLOVIN = "dex_applovin";
    /**
     * Only DEX_FACEBOOK and DEX_JAR carry the ".jar" extension; the other dex names are bare.
     */
    public static final String DEX_FACEBOOK = "dex_facebook.jar";
    public static final String DEX_JAR = "dex_jar.jar";
    public static final String DEX_UNITY = "dex_unity";
    public static final String DEX_VUNGLE = "dex_vungle";
    public static final String DEX_CHARTBOOST = "dex_chartboost";
    public static final String DEX_PLAYABLEADS = "dex_playableads";
    public static final String DEX_IRONSOURCE = "dex_ironsource";
    public static final String DEX_VK = "dex_vk";
    public static final String DEX_MAIO = "dex_maio";
    public static final String DEX_NEND = "dex_nend";
    public static final String DEX_AMAZON = "dex_amazon";
    /**
     * Full binary class names, in the form Class.forName takes, as in
     * AdThreadExecutor.isClassAvailable; ADMOB_CLASS_1 to 4 are four classes of one SDK, and
     * ADMOB_NEW_CLASS is its rewarded ad class.
     */
    public static final String ADMOB_CLASS_1 = "com.google.android.gms.ads.MobileAds";
    public static final String ADMOB_CLASS_2 = "com.google.android.gms.ads.AdRequest";
    public static final String ADMOB_CLASS_3 = "com.google.android.gms.ads.AdView";
    public static final String ADMOB_CLASS_4 = "com.google.android.gms.ads.InterstitialAd";
    public static final String ADMOB_NEW_CLASS = "com.google.android.gms.ads.rewarded.RewardedAd";
    public static final String FACEBOOK_CORE_CLASS_1 = "com.facebook.ads.AudienceNetworkAds";
    public static final String FACEBOOK_CORE_CLASS_2 = "com.facebook.ads.AdSettings";
    public static final String FACEBOOK_CORE_CLASS_3 = "com.facebook.ads.AdError";
    public static final String FACEBOOK_CORE_CLASS_4 = "com.facebook.ads.Ad";
    public static final String FACEBOOK_CLASS = "com.facebook.ads.RewardedVideoAd";
    /**
     * Not in the com.facebook package: this names a player library class under com.google.
     */
    public static final String FACEBOOK_EXO_PLAYER_CLASS = "com.google.android.exoplayer2.ExoPlayer";
    public static final String VUNGLE_CLASS = "com.vungle.warren.Vungle";
    /**
     * A second class of the same package as VUNGLE_CLASS; it is linked to DEX_JAR by its name
     * alone.
     */
    public static final String DEX_JAR_CLASS = "com.vungle.warren.VungleApiClient";
    public static final String ADCOLONY_CLASS = "com.adcolony.sdk.AdColony";
    public static final String UNITY_CLASS = "com.unity3d.ads.UnityAds";
    public static final String APPLOVIN_CLASS = "com.applovin.sdk.AppLovinSdk";
    public static final String CHARTBOOST_CLASS = "com.chartboost.sdk.Chartboost";
    public static final String PLAYABLEADS_CLASS_1 = "com.sw.playablead.app.PlayableInterstitialAd";
    public static final String PLAYABLEADS_CLASS_2 = "com.sw.playablead.app.PlayableAdListener";
    public static final String PLAYABLEADS_INNER_CLASS_1 = "com.sw.playablead.app.PlayableRecommendedAd";
    public static final String PLAYABLEADS_INNER_CLASS_2 = "com.sw.playablead.app.PlayableRewardListener";
    public static final String IRONSOURCE_CLASS = "com.ironsource.mediationsdk.IronSource";
    public static final String VK_CLASS = "com.my.target.ads.InterstitialAd";
    public static final String MAIO_CLASS = "jp.maio.sdk.android.MaioAds";
    public static final String NEND_CLASS = "net.nend.android.NendAdRewardedVideo";
    public static final String AMAZON_CLASS = "com.amazon.device.ads.AdRegistration";
    // Where each SDK keeps its version.
    public static final String VERSION_FIELD = "VERSION";
    public static final String VUNGLE_VERSION_CLASS = "com.vungle.warren.BuildConfig";
    /**
     * Same class as APPLOVIN_CLASS, and APPLOVIN_VERSION_FIELD is the same text as VERSION_FIELD.
     */
    public static final String APPLOVIN_VERSION_CLASS = "com.applovin.sdk.AppLovinSdk";
    public static final String APPLOVIN_VERSION_FIELD = "VERSION";
    /**
     * Same class name as PLAYABLEADS_INNER_CLASS_1.
     */
    public static final String PLAYABLEADS_VERSION_CLASS = "com.sw.playablead.app.PlayableRecommendedAd";
    public static final String FACEBOOK_VERSION_CLASS = "com.facebook.ads.BuildConfig";
    public static final String VK_VERSION_CLASS = "com.my.target.common.MyTargetVersion";
}
