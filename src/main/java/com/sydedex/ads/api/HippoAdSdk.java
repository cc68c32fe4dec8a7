/*
 * Routes a game's ad, analytics, sharing and screen-recording requests to platform-specific
 * implementations that are chosen by a JSON config. init obtains the config from local storage or
 * the network. initPlatformInfo parses it into four static lists. On the UI thread it then starts
 * the analytics, ad and game platforms in that order. Ad instances go into a map keyed by platform
 * type string, and every load, show and isLoaded call resolves a Hippo ad id through sAds to that
 * entry's units and then through the map to a BaseAds instance. Most public calls also report a
 * custom event through HippoReport using the stored context.
 */
package com.sydedex.ads.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.everyplay.Everyplay.Everyplay;
import com.everyplay.Everyplay.IEveryplayListener;
import com.sydedex.ads.bean.AdPlatformInfo;
import com.sydedex.ads.bean.AdsInfo;
import com.sydedex.ads.bean.AnalyticPlatformInfo;
import com.sydedex.ads.bean.AndroidAdsConfig;
import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.bean.GameInfo;
import com.sydedex.ads.bean.HPShareHandler;
import com.sydedex.ads.bean.ShareContentInfo;
import com.sydedex.ads.bean.SharePlatform;
import com.sydedex.ads.bean.ShareType;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.listener.IHippoSDKInitListener;
import com.sydedex.ads.listener.IRecordListener;
import com.sydedex.ads.listener.IRequestJsonConfigListener;
import com.sydedex.ads.model.AdsModel;
import com.sydedex.ads.platform.ByteDanceAds;
import com.sydedex.ads.platform.DouYinShare;
import com.sydedex.ads.platform.SSGame;
import com.sydedex.ads.platform.TTAnalytics;
import com.sydedex.ads.platform.UmengAnalytics;
import com.sydedex.ads.platform.XiaoMiAds;
import com.sydedex.ads.platform.base.BaseAds;
import com.sydedex.ads.utils.JsonUtil;
import com.sydedex.ads.utils.Logger;
import com.ss.android.common.applog.TeaAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ApiHandler;
import unnamed.ApiHandlerFactory;

public class HippoAdSdk {

  /**
   * The four config lists stay null until a config parses successfully in initPlatformInfo, and
   * the load, show and init helpers all return early while they are null.
   */
  private static List<AdPlatformInfo> sAdPlatforms;
  private static List<AdsInfo> sAds;
  private static List<GameInfo> sGames;
  private static List<AnalyticPlatformInfo> sAnalytics;
  /**
   * This listener is read at call time and passed to each platform call, so it must be set before
   * a load or show call for that call to report back to it.
   */
  private static IAdsListener sAdsListener;

  /**
   * Set on each init call, before the config is even fetched. It is the context for every
   * HippoReport event and the Activity that loadBannerAds posts to, so it is null before init.
   */
  private static Context sContext;

  /**
   * Holds ad platform instances keyed by the exact strings "bytedance" and "xiaomi".
   * AdBean.getPlatformType() must equal one of these keys for a unit to be served.
   */
  private static Map<String, BaseAds> sAdPlatformInstances;
  /**
   * Platform type of the last banner that showBannerAds handed off. hideBanner reads it, and
   * nothing in this class resets it.
   */
  private static String sShownBannerPlatform;

  /**
   * Created on the first Douyin share and reused for all later shares.
   */
  private static DouYinShare sDouYinShare;

  /**
   * 使用本地的 json 配置
   */
  public static void setJsonConfigFromLocal() {
    // init reads this flag, so it only has an effect when called before init.
    ConstantConfig.isGetJsonConfigFromLocal = true;
  }

  public static void init(final Context context, final IHippoSDKInitListener
      listener) {
    // Stored first so that events reported during initialisation, and later ad calls, have a
    // context even if the config step fails.
    sContext = context;
    if (ConstantConfig.isGetJsonConfigFromLocal) {
      Logger.d("HippoAdSdk init getJsonConfigFromLocal:isGetJsonConfigFromLocal is "
          + "true!");
      // The local branch reads and parses synchronously on the caller's thread, while the network
      // branch below continues in a callback.
      String localJsonConfig = AdsModel.getJsonConfigFromLocal(context);
      initPlatformInfo(context, localJsonConfig, listener);
    } else {
      Logger.i("hippo_sdk_version_name:1.1.3, hippo_sdk_version_code:14");
      AdsModel.getJsonConfigFromNetwork(context, new IRequestJsonConfigListener() {

        @Override
        public void onFailure(int errCode, String errMessage) {
          // A network failure is reported to the listener with the request's own code and message.
          // The platform lists stay as they were, which is null on a first init.
          Log.e("hippo_sdk", "Hippo config parse failed, errCode:" + errCode + ", "
              + "errMessage:" + errMessage);
          if (listener != null) {
            listener.onFailure(errCode, errMessage);
          }
        }

        @Override
        public void onSuccess(String jsonConfig) {
          initPlatformInfo(context, jsonConfig, listener);
        }
      });
    }
  }

  private static void initPlatformInfo(final Context context, String
      jsonConfig,
      final IHippoSDKInitListener listener) {
    // A config that fails to parse ends init with code 10086 and leaves the previous lists
    // untouched.
    AndroidAdsConfig androidAdsConfig = AdsModel.getJsonConfig(jsonConfig);
    if (androidAdsConfig == null) {
      Log.e("hippo_sdk", "jsonConfig is null !");
      if (listener != null) {
        listener.onFailure(10086, "jsonConfig is null");
      }
      return;
    }
    Logger.i("hippo_sdk_jsonConfig_version:" + AdsModel.HippoSDKConfigVersion);
    Logger.d("Hippo config parse sucess!");
    // The lists are assigned before the Activity check, so a non-Activity context still leaves
    // sAds populated. Load and show calls then find entries but no platform instances and do
    // nothing.
    sAds = androidAdsConfig.getAds();
    sAnalytics = androidAdsConfig.getAnalytics();
    sAdPlatforms = androidAdsConfig.getPlatform();
    sGames = androidAdsConfig.getGames();

    // An Activity is needed because platform setup is posted with runOnUiThread. The same code
    // 10086 is reused for this failure.
    if (!(context instanceof Activity)) {
      Log.e("hippo_sdk", "HippoAdSdk init failed: "
          + "Context is not Activity");
      if (listener != null) {
        listener.onFailure(10086, "Context is not Activity");
      }
      return;
    }

    ((Activity) context).runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Analytics are initialised first, which puts them in HippoReport.sAnalytics before
        // initAdsPlatform reports its init events. The listener's onSuccess runs only after all
        // three steps, on the UI thread.
        initAnalyticsPlatform(context);
        initAdsPlatform(context);
        initGamePlatform(context);
        if (listener != null) {
          listener.onSuccess();
        }
      }
    });
  }

  /**
   * Only entries whose type is exactly "ssgame" and that are enabled are initialised. A new SSGame
   * is created for each such entry and is not kept.
   */
  private static void initGamePlatform(Context context) {
    if (sGames == null) {
      Log.e("hippo_sdk", "HippoAdSdk initGamePlatform sGames is null");
      return;
    }
    for (int i = 0; i < sGames.size(); i++) {
      GameInfo gameInfo = sGames.get(i);
      if (gameInfo != null && "ssgame".equals(gameInfo.getPlatformtype())) {
        if (gameInfo.isEnable()) {
          new SSGame().init(context,
              gameInfo.getAppId(),
              gameInfo.getShareAppId(),
              gameInfo.getAdAppId());
        }
      }
    }
  }

  private static void initAnalyticsPlatform(Context context) {
    if (sAnalytics == null) {
      Log.e("hippo_sdk", "HippoAdSdk initAnalyticsPlatform sAnalytics is"
          + " null");
      return;
    }
    // Each enabled "tttracker" or "umeng" entry is added to HippoReport.sAnalytics before its init
    // call. Unknown types and null entries are skipped.
    for (int i = 0; i < sAnalytics.size(); i++) {
      AnalyticPlatformInfo analyticInfo = sAnalytics.get(i);
      if (analyticInfo != null) {
        String channel = analyticInfo.getChannel();
        if ("tttracker".equals(analyticInfo.getPlatformType())) {
          if (analyticInfo.isEnable()) {
            TTAnalytics ttAnalytics = new TTAnalytics();
            HippoReport.sAnalytics.add(ttAnalytics);
            // An empty or null channel falls back to "jrtt" for this platform only. For example,
            // channel "" becomes "jrtt", and channel "store" is passed as is.
            ttAnalytics.init(context,
                analyticInfo.getAppId(),
                analyticInfo.getAppName(),
                TextUtils.isEmpty(channel) ? "jrtt" : channel);
          }
        } else if ("umeng".equals(analyticInfo.getPlatformType())) {
          if (analyticInfo.isEnable()) {
            UmengAnalytics umengAnalytics = new UmengAnalytics();
            HippoReport.sAnalytics.add(umengAnalytics);
            // Unlike the branch above, the channel goes to UmengAnalytics without a default, so it
            // may be null.
            umengAnalytics.init(context,
                analyticInfo.getAppId(),
                analyticInfo.getAppName(),
                channel);
          }
        }
      }
    }
  }

  /**
   * Creates one BaseAds per enabled "bytedance" or "xiaomi" entry. Each is registered in the map
   * before init and reported as "hp_sdk_ad_platform_init" with status success. Entries of any
   * other type are ignored.
   */
  private static void initAdsPlatform(final Context context) {
    if (sAdPlatforms == null) {
      Log.e("hippo_sdk", "HippoAdSdk initAdsPlatform sAdPlatforms "
          + "is null");
      sendAdsInitResult(context, "failed",
          "AdPlatforms config is null");
      return;
    }
    // The map is created only once. A second init puts new instances over old ones under the same
    // key and does not remove platforms that the new config leaves out.
    if (sAdPlatformInstances == null) {
      sAdPlatformInstances = new ConcurrentHashMap<>();
    }
    for (int i = 0; i < sAdPlatforms.size(); i++) {
      AdPlatformInfo adPlatformInfo = sAdPlatforms.get(i);
      if (adPlatformInfo != null) {
        if ("bytedance".equals(adPlatformInfo.getPlatformType())) {
          if (adPlatformInfo.isEnable()) {
            BaseAds ttAds = new ByteDanceAds();
            if (ttAds != null) {
              // Registered before init, so the instance can be looked up even if its own init
              // later fails.
              sAdPlatformInstances.put("bytedance", ttAds);
              ttAds.init(context,
                  adPlatformInfo.getAppId(),
                  adPlatformInfo.getSecret(),
                  adPlatformInfo.getAppName());

              Map<String, String> map = new HashMap<>();
              map.put("platform", "bytedance");
              map.put("status", "success");
              HippoReport.sendCustomEvent(context, "hp_sdk_ad_platform_init", map);
            } else {
              Map<String, String> map = new HashMap<>();
              map.put("platform", "bytedance");
              map.put("status", "failed");
              map.put("message", "ByteDanceAds is null");
              HippoReport.sendCustomEvent(context, "hp_sdk_ad_platform_init", map);
              Log.e("hippo_sdk",
                  "HippoAdSdk initAdsPlatform failed: sByteDanceAds is " + "null!");
            }
          }
        } else if ("xiaomi".equals(adPlatformInfo.getPlatformType())) {
          if (adPlatformInfo.isEnable()) {
            BaseAds xiaoMiAds = new XiaoMiAds();
            if (xiaoMiAds != null) {
              // Same pattern as the ByteDance branch, under the key "xiaomi".
              sAdPlatformInstances.put("xiaomi", xiaoMiAds);
              xiaoMiAds.init(context,
                  adPlatformInfo.getAppId(),
                  adPlatformInfo.getSecret(),
                  adPlatformInfo.getAppName());

              Map<String, String> map = new HashMap<>();
              map.put("platform", "xiaomi");
              map.put("status", "success");
              HippoReport.sendCustomEvent(context, "hp_sdk_ad_platform_init", map);
            } else {
              Map<String, String> map = new HashMap<>();
              map.put("platform", "xiaomi");
              map.put("status", "failed");
              map.put("message", "XiaoMiAds is null");
              HippoReport.sendCustomEvent(context, "hp_sdk_ad_platform_init", map);
              Log.e("hippo_sdk",
                  "HippoAdSdk initAdsPlatform failed: sXiaoMiAds is null!");
            }
          }
        }
      }
    }
    // Success is reported once the loop ends, whatever the number of enabled platforms. An empty
    // platform list, for example, still sends "hp_sdk_int" with status "success".
    sendAdsInitResult(context, "success", null);
  }

  /**
   * Reports the overall ad init outcome as "hp_sdk_int". The message key is added only when
   * non-empty, so the success call sends just the status.
   */
  private static void sendAdsInitResult(Context context, String status, String message) {
    Map<String, String> map = new HashMap<>();
    map.put("status", status);
    if (!TextUtils.isEmpty(message)) {
      map.put("message", message);
    }
    HippoReport.sendCustomEvent(context, "hp_sdk_int", map);
  }

  public static void setAdsListener(IAdsListener adsListener) {
    HippoAdSdk.sAdsListener = adsListener;
  }

  /**
   * Finds the first enabled unit of the enabled entry whose adUnitId equals hippoAdsId, and posts
   * its loadBanner call to the UI thread of sContext.
   */
  public static void loadBannerAds(final String hippoAdsId,
      final int width, final int height) {
    Map<String, String> maps = new HashMap<>();
    maps.put("adType", "banner");
    maps.put("hippoAdId", hippoAdsId);
    // The "to load" event is sent before validation, so a null or empty id or a call before init
    // is still reported.
    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_toload", maps);

    if (sAds == null || TextUtils.isEmpty(hippoAdsId)) {
      Log.e("hippo_sdk", "HippoAdSdk loadBannerAds sAds is null!");
      return;
    }
    for (int i = 0; i < sAds.size(); i++) {
      final AdsInfo ads = sAds.get(i);
      // Every entry with a matching adUnitId is visited. Both the entry's and the unit's enable
      // flags must be true for loading.
      if (hippoAdsId.equals(ads.getAdUnitId())) {
        if (ads.isEnable()) {
          List<AdsInfo.AdBean> adUnits = ads.getAdUnits();
          for (int j = 0; j < adUnits.size(); j++) {
            final AdsInfo.AdBean adBean = adUnits.get(j);
            if (adBean.isEnable()) {
              // When sContext is not an Activity, nothing is posted and the loop moves on to the
              // next unit, so the method ends without loading.
              if (sContext instanceof Activity) {
                ((Activity) sContext).runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    // The platform lookup happens inside the posted task. An enabled unit whose
                    // platform was never registered is silently skipped there.
                    if (sAdPlatformInstances != null && sAdPlatformInstances.get(
                        adBean.getPlatformType())
                        != null) {
                      sAdPlatformInstances.get(adBean.getPlatformType())
                          .loadBanner(hippoAdsId,
                              adBean.getPlatformAdUnitId(), width, height,
                              sAdsListener);
                    }
                  }
                });
                // The return follows the first post. For example, with units [bytedance disabled,
                // xiaomi enabled, bytedance enabled], only xiaomi is asked to load.
                return;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Unlike the banner load, there is no early return, so every enabled unit of every matching
   * enabled entry whose platform is registered is asked to load.
   */
  public static void loadInterstitialAds(String adsId) {
    Map<String, String> maps = new HashMap<>();
    maps.put("adType", "interstitial");
    maps.put("hippoAdId", adsId);
    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_toload", maps);

    if (sAds == null || TextUtils.isEmpty(adsId)) {
      Log.e("hippo_sdk", "HippoAdSdk loadInterstitialAds sAds is null!");
      return;
    }
    for (int i = 0; i < sAds.size(); i++) {
      AdsInfo ads = sAds.get(i);
      if (adsId.equals(ads.getAdUnitId())) {
        if (ads.isEnable()) {
          List<AdsInfo.AdBean> adUnits = ads.getAdUnits();
          for (int j = 0; j < adUnits.size(); j++) {
            AdsInfo.AdBean adBean = adUnits.get(j);
            if (adBean.isEnable()) {
              if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType
                  ())
                  != null) {
                sAdPlatformInstances.get(adBean.getPlatformType())
                    .loadInterstitial(adsId,
                        adBean.getPlatformAdUnitId(),
                        sAdsListener);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Only the unit's own enable flag is checked here. The first unit whose platform is registered
   * receives showBanner, whether or not its banner was loaded.
   */
  public static void showBannerAds(final Activity activity, String adsId,
      final BannerPosition position) {
    Map<String, String> maps = new HashMap<>();
    maps.put("adType", "banner");
    maps.put("hippoAdId", adsId);
    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_toshow", maps);

    if (sAds == null || TextUtils.isEmpty(adsId)) {
      Log.e("hippo_sdk", "HippoAdSdk showBannerAds sAds is null!");
      return;
    }
    for (int i = 0; i < sAds.size(); i++) {
      AdsInfo ads = sAds.get(i);
      if (adsId.equals(ads.getAdUnitId())) {
        final List<AdsInfo.AdBean> adUnits = ads.getAdUnits();
        for (int j = 0; j < adUnits.size(); j++) {
          AdsInfo.AdBean adBean = adUnits.get(j);
          if (adBean.isEnable()) {
            if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType())
                != null) {
              // Recorded before showBanner so hideBanner later targets the same platform.
              sShownBannerPlatform = adBean.getPlatformType();
              sAdPlatformInstances.get(adBean.getPlatformType())
                  .showBanner(activity,
                      adsId,
                      adBean.getPlatformAdUnitId(), position,
                      sAdsListener);
              return;
            }
          }
        }
      }
    }
  }

  /**
   * 如果已经调用了showBannerAds，则调用此方法才有效果
   */
  public static void hideBanner() {
    // Does nothing until a banner has been handed off. Because the recorded platform is never
    // cleared, repeated calls keep reaching that same platform.
    if (sAdPlatformInstances != null && sShownBannerPlatform != null
        && sAdPlatformInstances.get(sShownBannerPlatform) != null) {
      sAdPlatformInstances.get(sShownBannerPlatform).hideBanner();
    }
  }

  /**
   * Units are tried in config order without checking enable flags or load state. The first unit
   * with a registered platform gets the show call, and the method returns.
   */
  public static void showInterstitialAds(String adsId, Activity activity) {
    Map<String, String> maps = new HashMap<>();
    maps.put("adType", "interstitial");
    maps.put("hippoAdId", adsId);
    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_toshow", maps);

    if (sAds == null || TextUtils.isEmpty(adsId)) {
      Log.e("hippo_sdk", "HippoAdSdk showInterstitialAds sAds is null!");
      return;
    }
    for (int i = 0; i < sAds.size(); i++) {
      AdsInfo ads = sAds.get(i);
      if (adsId.equals(ads.getAdUnitId())) {
        List<AdsInfo.AdBean> adUnits = ads.getAdUnits();
        for (int j = 0; j < adUnits.size(); j++) {
          AdsInfo.AdBean adBean = adUnits.get(j);
          if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType())
              != null) {
            sAdPlatformInstances.get(adBean.getPlatformType())
                .showInterstitial(activity,
                    adsId,
                    adBean.getPlatformAdUnitId(),
                    sAdsListener);
            return;
          }
        }
      }
    }
  }

  /**
   * Like loadInterstitialAds, every enabled unit with a registered platform is asked to load, not
   * just the first.
   */
  public static void loadRewardVideoAds(String adsId) {
    Map<String, String> maps = new HashMap<>();
    maps.put("adType", "rewardVideo");
    maps.put("hippoAdId", adsId);
    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_toload", maps);

    if (sAds == null || TextUtils.isEmpty(adsId)) {
      Log.e("hippo_sdk", "HippoAdSdk loadRewardVideoAds sAds is null!");
      return;
    }
    for (int i = 0; i < sAds.size(); i++) {
      AdsInfo ads = sAds.get(i);
      if (adsId.equals(ads.getAdUnitId())) {
        if (ads.isEnable()) {
          List<AdsInfo.AdBean> adUnits = ads.getAdUnits();
          for (int j = 0; j < adUnits.size(); j++) {
            AdsInfo.AdBean adBean = adUnits.get(j);
            if (adBean.isEnable()) {
              if (sAdPlatformInstances != null && sAdPlatformInstances.get
                  (adBean.getPlatformType())
                  != null) {
                sAdPlatformInstances.get(adBean.getPlatformType())
                    .loadRewardVideo(adsId,
                        adBean.getPlatformAdUnitId(),
                        sAdsListener);
              }
            }
          }
        }
      }
    }
  }

  /**
   * The enable flags are not checked. Units are tried in order, and only one whose platform
   * reports isLoaded for its platform unit id is shown.
   */
  public static void showRewardVideoAds(String adsId, Activity activity) {
    Map<String, String> maps = new HashMap<>();
    maps.put("adType", "rewardVideo");
    maps.put("hippoAdId", adsId);
    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_toshow", maps);

    if (sAds == null || TextUtils.isEmpty(adsId)) {
      Log.e("hippo_sdk", "HippoAdSdk showRewardVideoAds sAds is null!");
      return;
    }
    for (int i = 0; i < sAds.size(); i++) {
      AdsInfo ads = sAds.get(i);
      if (adsId.equals(ads.getAdUnitId())) {
        List<AdsInfo.AdBean> adUnits = ads.getAdUnits();
        for (int j = 0; j < adUnits.size(); j++) {
          AdsInfo.AdBean adBean = adUnits.get(j);
          if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType())
              != null) {
            if (sAdPlatformInstances.get(adBean.getPlatformType())
                .isLoaded(adBean.getPlatformAdUnitId())) {
              Logger.d("HippoAdSdk showRewardVideoAds");
              sAdPlatformInstances.get(adBean.getPlatformType())
                  .showRewardVideo(activity,
                      adsId,
                      adBean.getPlatformAdUnitId(),
                      sAdsListener);
              return;
            }
          }
        }
      }
    }
  }

  /**
   * Same fan-out as loadRewardVideoAds: each enabled unit with a registered platform loads in
   * turn.
   */
  public static void loadFullScreenVideoAds(String adsId) {
    Map<String, String> maps = new HashMap<>();
    maps.put("adType", "fullScreenVideo");
    maps.put("hippoAdId", adsId);
    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_toload", maps);

    if (sAds == null || TextUtils.isEmpty(adsId)) {
      Log.e("hippo_sdk", "HippoAdSdk loadFullScreenVideoAds sAds is null!");
      return;
    }
    for (int i = 0; i < sAds.size(); i++) {
      AdsInfo ads = sAds.get(i);
      if (adsId.equals(ads.getAdUnitId())) {
        if (ads.isEnable()) {
          List<AdsInfo.AdBean> adUnits = ads.getAdUnits();
          for (int j = 0; j < adUnits.size(); j++) {
            AdsInfo.AdBean adBean = adUnits.get(j);
            if (adBean.isEnable()) {
              if (sAdPlatformInstances != null && sAdPlatformInstances.get
                  (adBean.getPlatformType())
                  != null) {
                sAdPlatformInstances.get(adBean.getPlatformType())
                    .loadFullScreenVideo(adsId,
                        adBean.getPlatformAdUnitId(),
                        sAdsListener);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Shows the first unit whose platform reports it as loaded, using the same order and checks as
   * showRewardVideoAds.
   */
  public static void showFullScreenVideoAds(String adsId, Activity activity) {
    Map<String, String> maps = new HashMap<>();
    maps.put("adType", "fullScreenVideo");
    maps.put("hippoAdId", adsId);
    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_toshow", maps);

    if (sAds == null || TextUtils.isEmpty(adsId)) {
      Log.e("hippo_sdk", "HippoAdSdk showFullScreenVideoAds sAds is null!");
      return;
    }
    for (int i = 0; i < sAds.size(); i++) {
      AdsInfo ads = sAds.get(i);
      if (adsId.equals(ads.getAdUnitId())) {
        List<AdsInfo.AdBean> adUnits = ads.getAdUnits();
        for (int j = 0; j < adUnits.size(); j++) {
          AdsInfo.AdBean adBean = adUnits.get(j);
          if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType())
              != null) {
            if (sAdPlatformInstances.get(adBean.getPlatformType())
                .isLoaded(adBean.getPlatformAdUnitId())) {
              sAdPlatformInstances.get(adBean.getPlatformType())
                  .showFullScreenVideo(activity, adsId,
                      adBean.getPlatformAdUnitId(),
                      sAdsListener);
              return;
            }
          }
        }
      }
    }
  }

  /**
   * Returns true as soon as any unit of any entry with this id is loaded on its registered
   * platform, ignoring enable flags. Each outcome is also reported as "hp_sdk_ad_check".
   */
  public static boolean isLoaded(String adsId) {
    if (sAds == null || TextUtils.isEmpty(adsId)) {
      Log.e("hippo_sdk", "HippoAdSdk isLoaded sAds is null!");
      // Before init, or with an empty id, the result is false, and the event is sent with that id
      // as is.
      sendIsLoadResult(adsId, "false");
      return false;
    }
    for (int i = 0; i < sAds.size(); i++) {
      AdsInfo ads = sAds.get(i);
      if (adsId.equals(ads.getAdUnitId())) {
        List<AdsInfo.AdBean> adUnits = ads.getAdUnits();
        for (int j = 0; j < adUnits.size(); j++) {
          AdsInfo.AdBean adBean = adUnits.get(j);
          if (sAdPlatformInstances != null && sAdPlatformInstances.get(adBean.getPlatformType())
              != null) {
            if (sAdPlatformInstances.get(adBean.getPlatformType())
                .isLoaded(adBean.getPlatformAdUnitId())) {
              sendIsLoadResult(adsId, "true");
              Logger.v("HippoAdSdk isLoaded: true");
              return true;
            }
          }
        }
      }
    }
    sendIsLoadResult(adsId, "false");
    return false;
  }

  /**
   * The flag is sent as the text "true" or "false" because event values are strings.
   */
  private static void sendIsLoadResult(String adId, String isLoaded) {
    Map<String, String> maps = new HashMap<>();
    maps.put("hippoAdId", adId);
    maps.put("isLoaded", isLoaded);
    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_check", maps);
  }

  /**
   * Both analytics SDKs are called directly, whether or not the config enabled them.
   */
  public static void onAppResume(Context context) {
    MobclickAgent.onResume(context);
    TeaAgent.onResume(context);
    Logger.d("HippoAdSdk onAppResume");
  }

  public static void onAppPause(Context context) {
    MobclickAgent.onPause(context);
    TeaAgent.onPause(context);
    Logger.d("HippoAdSdk onAppPause");
  }

  /**
   * 打开调试日志
   */
  public static void openDebugLog() {
    // Turns on the debug output of Logger by setting its shared static flag.
    Logger.isDebug = true;
  }

  /**
   * 抖音分享
   * @param activity activity
   * @param platform 分享平台
   * @param shareType 分享类型
   * @param shareContentInfo 要分享的数据
   * @param handler 分享回调
   */
  public static void share(Activity activity, SharePlatform platform, ShareType shareType,
                           ShareContentInfo shareContentInfo, HPShareHandler handler) {
    // Only SharePlatform.DOUYIN is handled, and any other platform does nothing. Exceptions are
    // logged and swallowed here, so this method does not notify the handler of them.
    try {
      if (SharePlatform.DOUYIN.equals(platform)) {
        if (sDouYinShare == null) {
          sDouYinShare = new DouYinShare();
        }
        sDouYinShare.share(activity, shareType, shareContentInfo, handler);
      }
    } catch (Exception e) {
      Log.e("hippo_sdk", "share error :" + e.getMessage());
    }
  }

  public static void initRecorder(Activity activity, final IRecordListener listener) {
    Logger.d("Hippo Recorder initRecorder");
    // Registers a listener that logs each callback and forwards it to the caller's listener when
    // that listener is non-null. A null listener therefore only produces log lines.
    Everyplay.initEveryplay(new IEveryplayListener() {
      @Override
      public void onEveryplayShown() {
        Logger.d("initRecorder: onEveryplayShown");
        if (listener != null) {
          listener.onEveryplayShown();
        }
      }

      @Override
      public void onEveryplayHidden() {
        Logger.d("initRecorder: onEveryplayHidden");
        if (listener != null) {
          listener.onEveryplayHidden();
        }
      }

      @Override
      public void onEveryplayReadyForRecording(int enabled) {
        Logger.d("initRecorder: onEveryplayReadyForRecording resultCode:" + enabled);
        if (listener != null) {
          listener.onEveryplayReadyForRecording(enabled);
        }
      }

      @Override
      public void onEveryplayRecordingStarted() {
        Logger.d("initRecorder: onEveryplayRecordingStarted");
        if (listener != null) {
          listener.onEveryplayRecordingStarted();
        }
      }

      @Override
      public void onEveryplayRecordingStopped() {
        Logger.d("initRecorder: onEveryplayRecordingStopped");
        if (listener != null) {
          listener.onEveryplayRecordingStopped();
        }
      }

      @Override
      public void onEveryplayThumbnailReadyAtTextureId(int textureId, int portraitMode) {
        Logger.d("initRecorder: onEveryplayThumbnailReadyAtTextureId i=" + textureId + ", i1=" + portraitMode);
        if (listener != null) {
          listener.onEveryplayThumbnailReadyAtTextureId(textureId, portraitMode);
        }
      }

      @Override
      public void onFileReady(String filePath) {
        Logger.d("initRecorder: onFileReady filePath:" + filePath);
        if (listener != null) {
          listener.onFileReady(filePath);
        }
      }
    }, activity);
  }

  public static void startRecorder() {
    Logger.d("HippoAdSdk startRecorder");
    // Delegates to Everyplay's static recorder with no check of recording support here.
    Everyplay.startRecording();
  }

  public static void stopRecorder() {
    Logger.d("HippoAdSdk stopRecorder");
    Everyplay.stopRecording();
    Everyplay.getFilePath();
  }

  public static boolean isRecordingSupported() {
    // Answers directly from Everyplay without any check made in this class.
    return Everyplay.isRecordingSupported();
  }

  /**
   * True only for SharePlatform.DOUYIN when the created ApiHandler reports both that the app is
   * installed and that sharing is supported. It is false for every other platform.
   */
  public static boolean isSupported(Context context, SharePlatform platform) {
    boolean isSupported = false;
    if (SharePlatform.DOUYIN.equals(platform)) {
      ApiHandler apiHandler = ApiHandlerFactory.create(context);
      if (apiHandler.isAppInstalled()) {
        if (apiHandler.isShareSupported()) {
          isSupported = true;
        }
      }
    }
    return isSupported;
  }

  public static void sendCustomEvent(String key) {
    Logger.d("Send Umeng Event:" + key);
    // Sends the event without parameters, using the context stored by init.
    HippoReport.sendCustomEvent(sContext, key);
  }

  public static void sendCustomEvent(String key, String jsonMap) {
    Logger.d("Send Umeng Event:" + key + ", jsonMap:" + jsonMap);
    // json解析成 map
    Map<String, String> mapFromJson = JsonUtil.getMapFromJson(jsonMap);
    HippoReport.sendCustomEvent(sContext, key, mapFromJson);
  }
}
