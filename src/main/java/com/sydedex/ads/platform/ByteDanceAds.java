/*
 * Wraps the ByteDance ad SDK behind BaseAds so that banner, interstitial, reward-video and
 * full-screen-video ads can be loaded and shown by platform adId. init must run first, because
 * every load method returns early while mTTAdNative is null. Each load stores the SDK ad object in
 * a static per-type map, reports hp_sdk_ad_load through HippoReport and notifies the IAdsListener;
 * each failure retries the same load after 5000 ms. The show methods act only when the map holds
 * the adId, report show, click and close events, and reload the three full-screen kinds on close.
 */
package com.sydedex.ads.platform;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.sydedex.ads.api.HippoReport;
import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.platform.base.BaseAds;
import com.sydedex.ads.utils.DisplayUtil;
import com.sydedex.ads.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class ByteDanceAds extends BaseAds {

    /**
     * Static, so it is shared by every instance; each init call replaces it with the manager from
     * a fresh TTAdSdk.init.
     */
    private static TTAdManager sTTAdManager;
    /**
     * Per-instance view from the latest successful banner load, whatever its adId; showBanner
     * requires it non-null but adds the view it fetches from the map for the requested adId.
     */
    private View mBannerView;
    /**
     * Per-instance request object, created at the end of init; its null check is how every load
     * method tells whether init has run.
     */
    private TTAdNative mTTAdNative;

    /**
     * These four static maps hold the loaded ad per adId and are shared across instances. Holding
     * an entry is what the show methods and isLoaded treat as loaded. They are created lazily as
     * ConcurrentHashMap, which throws NullPointerException for a null adId on put, remove or
     * containsKey.
     */
    private static Map<String, TTInteractionAd> sLoadedTTInteractionAd;
    private static Map<String, TTRewardVideoAd> sLoadedTTRewardVideoAd;
    private static Map<String, TTFullScreenVideoAd> sLoadedTTFullScreenVideoAd;
    private static Map<String, TTBannerAd> sLoadedTTBannerAd;

    @Override
    public void init(Context context, String appId, String appSecret, String appName) {

        // Stored before anything else because every HippoReport call in the later callbacks passes
        // sContext.
        sContext = context;

        // A second init rebuilds the manager here, and mTTAdNative is then recreated from it
        // below, so requests after that go through the new configuration.
        sTTAdManager = TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) //默认使用TextureView播放视频
                .appName(appName)
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(false)
                .directDownloadNetworkType(4, 3, 5) //允许直接下载的网络状态集合
                .supportMultiProcess(false) //是否支持多进程
                .build());
        sTTAdManager.requestPermissionIfNecessary(context);

        Logger.i("ByteDanceAds init success：appId=" + appId + ", appName=" + appName);
        // Created last: the load methods only proceed once this is non-null, so a load that runs
        // before init finishes is dropped with an error log.
        mTTAdNative = sTTAdManager.createAdNative(context);
    }

    @Override
    public void loadBanner(final String hippoAdsId, final String adId, final int width, final int height, final IAdsListener listener) {
        // The base-class call runs before the init check, so it still happens when the load then
        // stops at the null check.
        super.loadBanner(hippoAdsId, adId, width, height, listener);

        if(null == mTTAdNative) {
            Log.e("hippo_sdk", "Please init ByteDanceAds first: loadBanner mTTAdNative is null");
            return;
        }

        Logger.d("Bytedance loadBanner. ");

        // The requested image size is the caller's width and height; the other three ad types ask
        // for a fixed 1080 by 1920.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(width, height)
                .build();

        // The banner map is created before the request, unlike the other types, which create
        // theirs in the success callback, so both callbacks below find it non-null.
        if(null == sLoadedTTBannerAd) {
            sLoadedTTBannerAd = new ConcurrentHashMap<>();
        }

        //加载banner广告
        mTTAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.e("Bytedance loadBannerAd failed errCode:" + code + ", message:" + message);

                // Failure report: the SDK code and message are folded into one string, e.g. code 7
                // with message "err" becomes "errCode:7, message:err".
                Map<String, String> data = new HashMap<>();
                data.put("adType", "banner");
                data.put("platform", "bytedance");
                data.put("status", "failed");
                data.put("hippoAdId", hippoAdsId);
                data.put("message", "errCode:" + code + ", message:" + message);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", data);

                // Dropping the entry makes isLoaded false and makes showBanner return early for
                // this adId until a later load succeeds.
                if(null != sLoadedTTBannerAd) {
                    sLoadedTTBannerAd.remove(adId);
                }

                // Clears the banner currently displayed in the root view, so a failed reload also
                // empties the visible slot.
                mRootView.removeAllViews();

                // The listener hears each failure, including every failed retry, because each
                // retry re-enters this same callback.
                if (null != listener) {
                    listener.hippoAdsError(hippoAdsId, "banner", code, message);
                }

                // 5秒后，抛出消息重新调用
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        Map<String, String> data = new HashMap<>();
                        data.put("adType", "banner");
                        data.put("hippoAdId", hippoAdsId);
                        data.put("platform", "bytedance");
                        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_retry_toload", data);

                        // The banner builds views, so the retry runs on the UI thread, not the Timer's.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                loadBanner(hippoAdsId, adId, width, height, listener);
                            }
                        });
                    }
                };
                // A new Timer per failure; schedule with 5000 ms runs the task once, on that
                // Timer's own thread. Nothing counts retries: each failed retry schedules another,
                // 5 s later.
                Timer timer = new Timer();
                timer.schedule(task, 5000);
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ad) {
                //banner广告请求成功
                if(null != ad) {
                    Logger.d("Bytedance BannerAds load success");

                    Map<String, String> data = new HashMap<>();
                    data.put("adType", "banner");
                    data.put("platform", "bytedance");
                    data.put("status", "success");
                    data.put("hippoAdId", hippoAdsId);
                    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", data);

                    // put replaces any earlier banner for the same adId, so showBanner always uses
                    // the newest one.
                    if(null != sLoadedTTBannerAd) {
                        sLoadedTTBannerAd.put(adId, ad);
                    }

                    //获取banner广告view
                    mBannerView = ad.getBannerView();
                    if (null != listener) {
                        listener.hippoAdsLoaded(hippoAdsId, "banner");
                    }
                } else {
                    Logger.e("Bytedance loadBannerAd failed errCode:10086, message: TTBannerAd is null!");
                    if (null != listener) {
                        listener.hippoAdsError(hippoAdsId, "banner", 10086, " TTBannerAd is null!");
                    }
                }
            }
        });
    }

    @Override
    public void loadInterstitial(final String hippoAdsId, final String adId, final IAdsListener listener) {
        // Unlike loadBanner, there is no base-class call here, so nothing runs before the init
        // check.
        if(null == mTTAdNative) {
            Log.e("hippo_sdk", "Please init ByteDanceAds first: loadInterstitial mTTAdNative is null");
            return;
        }

        Logger.d("Bytedance loadInterstitial. ");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(1)
                .build();

        // Only onInteractionAdLoad marks success; there is no separate cached step as with the two
        // video types.
        mTTAdNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {
            @Override
            public void onError(int errCode, String message) {
                Logger.e("Bytedance loadInteractionAd error:code="+errCode +", message:" + message);

                Map<String, String> data = new HashMap<>();
                data.put("adType", "interstitial");
                data.put("platform", "bytedance");
                data.put("status", "failed");
                data.put("hippoAdId", hippoAdsId);
                data.put("message", "errCode:" + errCode + ", message:" + message);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", data);

                // The listener is told before the retry is scheduled and again on every failed
                // retry.
                if (null != listener) {
                    listener.hippoAdsError(hippoAdsId, "interstitial", errCode, message);
                }

                // 5秒后，抛出消息重新调用
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        Map<String, String> data = new HashMap<>();
                        data.put("adType", "interstitial");
                        data.put("hippoAdId", hippoAdsId);
                        data.put("platform", "bytedance");
                        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_retry_toload", data);

                        // Runs directly on the Timer's thread, whereas the banner retry posts to
                        // the main looper.
                        loadInterstitial(hippoAdsId, adId, listener);
                    }
                };
                // One-shot Timer per failure, firing once after 5000 ms.
                Timer timer = new Timer();
                timer.schedule(task, 5000);
            }

            @Override
            public void onInteractionAdLoad(TTInteractionAd ad) {
                Logger.d("Bytedance InterstitialAds load success");

                Map<String, String> data = new HashMap<>();
                data.put("adType", "interstitial");
                data.put("platform", "bytedance");
                data.put("status", "success");
                data.put("hippoAdId", hippoAdsId);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", data);

                // The map exists only after the first success; until then the show methods and
                // isLoaded see null and treat every adId as not loaded.
                if(null == sLoadedTTInteractionAd) {
                    sLoadedTTInteractionAd = new ConcurrentHashMap<>();
                }
                // Replaces any unshown interstitial already stored under the same adId.
                sLoadedTTInteractionAd.put(adId, ad);

                if(null != listener) {
                    listener.hippoAdsLoaded(hippoAdsId, "interstitial");
                }
            }
        });
    }

    @Override
    public void loadRewardVideo(final String hippoAdsId, final String adId, final IAdsListener listener) {
        if(null == mTTAdNative) {
            Log.e("hippo_sdk", "Please init ByteDanceAds first: loadRewardVideo mTTAdNative is null");
            return;
        }

        Logger.d("Bytedance loadRewardVideo. ");
        // Asks for a single ad with an empty user id; the size and orientation values are passed
        // through unchanged.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("") //用户id
                .setOrientation(1) //设置横竖屏
                .build();

        //请求广告，调用激励视频异步请求接口
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int errCode, String message) {
                // Only this load's error log includes the adId.
                Logger.e("Bytedance loadRewardVideoAd error:code="+errCode + ", message:" + message + ", adId:" + adId);

                Map<String, String> data = new HashMap<>();
                data.put("adType", "rewardVideo");
                data.put("platform", "bytedance");
                data.put("status", "failed");
                data.put("hippoAdId", hippoAdsId);
                data.put("message", "errCode:" + errCode + ", message:" + message);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", data);

                if (null != listener) {
                    listener.hippoAdsError(hippoAdsId, "rewardVideo", errCode, message);
                }

                // 5秒后，抛出消息重新调用
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        Map<String, String> data = new HashMap<>();
                        data.put("adType", "rewardVideo");
                        data.put("hippoAdId", hippoAdsId);
                        data.put("platform", "bytedance");
                        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_retry_toload", data);

                        // Called from the Timer's thread, like the interstitial and full-screen
                        // retries.
                        loadRewardVideo(hippoAdsId, adId, listener);
                    }
                };
                // One-shot retry 5000 ms after this failure; a failed retry schedules another the
                // same way.
                Timer timer = new Timer();
                timer.schedule(task, 5000);
            }

            @Override
            public void onRewardVideoCached() {
                // The success event and hippoAdsLoaded fire on cache, not on load, so the listener
                // hears of the ad only after the video is cached.
                Logger.d("Bytedance RewardVideoAds load success");

                Map<String, String> data = new HashMap<>();
                data.put("adType", "rewardVideo");
                data.put("platform", "bytedance");
                data.put("status", "success");
                data.put("hippoAdId", hippoAdsId);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", data);

                if (null != listener) {
                    listener.hippoAdsLoaded(hippoAdsId, "rewardVideo");
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Logger.v("Bytedance loadRewardVideoAd onRewardVideoAdLoad");
                // Created on the first load callback; replaces an earlier unshown reward video
                // with the same adId.
                if(null == sLoadedTTRewardVideoAd) {
                    sLoadedTTRewardVideoAd = new ConcurrentHashMap<>();
                }
                sLoadedTTRewardVideoAd.put(adId, ad);
            }
        });
    }

    @Override
    public void loadFullScreenVideo(final String hippoAdsId, final String adId, final IAdsListener listener) {
        if(null == mTTAdNative) {
            Log.e("hippo_sdk", "Please init ByteDanceAds first: loadFullScreenVideo mTTAdNative is null");
            return;
        }

        Logger.d("Bytedance loadFullScreenVideo. ");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(1)
                .build();

        // Same load/cached split as the reward video: onFullScreenVideoAdLoad stores the ad,
        // onFullScreenVideoCached reports success.
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.e("Bytedance loadFullScreenVideo error:code="+code +", message:" + message);

                Map<String, String> data = new HashMap<>();
                data.put("adType", "fullScreenVideo");
                data.put("platform", "bytedance");
                data.put("status", "failed");
                data.put("hippoAdId", hippoAdsId);
                data.put("message", "errCode:" + code + ", message:" + message);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", data);

                if (null != listener) {
                    listener.hippoAdsError(hippoAdsId, "fullScreenVideo", code, message);
                }

                // 5秒后，抛出消息重新调用
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        Map<String, String> data = new HashMap<>();
                        data.put("adType", "fullScreenVideo");
                        data.put("hippoAdId", hippoAdsId);
                        data.put("platform", "bytedance");
                        HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_retry_toload", data);

                        // Retries the full-screen load from the Timer's thread with the same ids
                        // and listener.
                        loadFullScreenVideo(hippoAdsId, adId, listener);
                    }
                };
                // One-shot Timer per failure, firing once after 5000 ms.
                Timer timer = new Timer();
                timer.schedule(task, 5000);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Logger.v("Bytedance loadFullScreenVideo onFullScreenVideoAdLoad");
                // Lazy map creation; put replaces any earlier unshown full-screen ad for this
                // adId.
                if(null == sLoadedTTFullScreenVideoAd) {
                    sLoadedTTFullScreenVideoAd = new ConcurrentHashMap<>();
                }
                sLoadedTTFullScreenVideoAd.put(adId, ad);
            }

            @Override
            public void onFullScreenVideoCached() {
                Logger.d("Bytedance FullScreenVideo load success");

                Map<String, String> data = new HashMap<>();
                data.put("adType", "fullScreenVideo");
                data.put("platform", "bytedance");
                data.put("status", "success");
                data.put("hippoAdId", hippoAdsId);
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", data);

                // The listener is notified only here, after caching, not when the ad object
                // arrives.
                if (null != listener) {
                    listener.hippoAdsLoaded(hippoAdsId, "fullScreenVideo");
                }
            }
        });
    }

    @Override
    public void showBanner(final Activity activity, final String hippoAdsId, final String adId, final BannerPosition position, final IAdsListener listener) {
        // Needs the root view, the banner map, a loaded banner view and an entry for this adId.
        // When a check fails it only logs and returns, without calling the listener; the log line
        // reports three of the four checks and leaves out the missing adId entry.
        if(null == mRootView || null == sLoadedTTBannerAd || null == mBannerView || !sLoadedTTBannerAd.containsKey(adId)) {
            Logger.w("Bytedance showBanner mRootView is null?" + (null == mRootView) + ", sLoadedTTBannerAd is null?" + (null == sLoadedTTBannerAd) + ", mBannerView is null?" + (null == mBannerView));
            return;
        }
        Logger.d("Bytedance showBanner. ");

        //设置轮播间隔
        sLoadedTTBannerAd.get(adId).setSlideIntervalTime(30*1000);

        // Removes any earlier banner so the root view holds just the one added below.
        mRootView.removeAllViews();

        //设置广告互动监听回调
        sLoadedTTBannerAd.get(adId).setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Logger.v("Bytedance showBanner onAdClicked");

                Map<String, String> data = new HashMap<>();
                data.put("adType", "banner");
                data.put("hippoAdId", hippoAdsId);
                data.put("platform", "bytedance");
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_clicked", data);

                if (null != listener) {
                    listener.hippoAdsClicked(hippoAdsId, "banner");
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.v("Bytedance showBanner onAdShow");

                Map<String, String> data = new HashMap<>();
                data.put("adType", "banner");
                data.put("hippoAdId", hippoAdsId);
                data.put("platform", "bytedance");
                HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_show", data);

                if (null != listener) {
                    listener.hippoAdsShown(hippoAdsId, "banner");
                }
            }
        });

        //按广告宽高比，根据屏幕宽度计算广告高度
        Point screenPoint = DisplayUtil.getScreenMetrics(activity);
        int width = screenPoint.x;
        int height = (int) (width * ((mHeight*1.0)/(mWidth*1.0)));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                width,
                height);
        // Prints the screen size but the ratio of the banner box, e.g. 1080/162 ≈ 6.67.
        Logger.v("height:" + screenPoint.y + ", width:" + screenPoint.x + ",width / height = " + (width*1.0/ height));

        // TOP.equals(position) is false for null, so a null position and every non-TOP position
        // place the banner at the bottom; margins are zero in both branches.
        if(BannerPosition.TOP.equals(position)) {
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.gravity = Gravity.TOP;
        } else {
            Logger.v("It is phone height：" + height);
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.setMargins(0, 0, 0, 0);
        }
        //banner广告展示
        mRootView.addView(sLoadedTTBannerAd.get(adId).getBannerView(), layoutParams);
        mRootView.setVisibility(View.VISIBLE);

        Logger.d("Bytedance showBanner success");
    }

    @Override
    public void hideBanner() {
        // Only the views are removed: the map entry stays and the visibility is left as it is, so
        // a later showBanner can re-add the same loaded banner without a new load.
        if(null != mRootView) {
            Logger.d("Bytedance hideBanner. ");
            mRootView.removeAllViews();
        }
    }

    @Override
    public void showInterstitial(
            final Activity activity,
            final String hippoAdsId,
            final String adId,
            final IAdsListener listener) {

        // When nothing is loaded for adId this does nothing and the listener is not told.
        if(null != sLoadedTTInteractionAd && sLoadedTTInteractionAd.containsKey(adId)) {

            Logger.d("Bytedance showInterstitial. ");

            //设置广告互动监听回调
            sLoadedTTInteractionAd.get(adId).setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    Logger.v("Bytedance showInterstitial onAdClicked");

                    Map<String, String> data = new HashMap<>();
                    data.put("adType", "interstitial");
                    data.put("hippoAdId", hippoAdsId);
                    data.put("platform", "bytedance");
                    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_clicked", data);

                    if (null != listener) {
                        listener.hippoAdsClicked(hippoAdsId, "interstitial");
                    }
                }

                @Override
                public void onAdShow() {
                    Logger.v("Bytedance showInterstitial onAdShow");

                    Map<String, String> data = new HashMap<>();
                    data.put("adType", "interstitial");
                    data.put("hippoAdId", hippoAdsId);
                    data.put("platform", "bytedance");
                    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_show", data);
                    // Removed on show, so isLoaded turns false and a second showInterstitial for
                    // this adId does nothing until the reload after dismiss succeeds.
                    sLoadedTTInteractionAd.remove(adId);
                    if (null != listener) {
                        listener.hippoAdsShown(hippoAdsId, "interstitial");
                    }
                }

                @Override
                public void onAdDismiss() {
                    Logger.v("Bytedance showInterstitial onAdDismiss");

                    Map<String, String> data = new HashMap<>();
                    data.put("adType", "interstitial");
                    data.put("hippoAdId", hippoAdsId);
                    data.put("platform", "bytedance");
                    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_closed", data);
                    if (null != listener) {
                        listener.hippoAdsClosed(hippoAdsId, "interstitial");
                    }

                    // Reload after dismiss: success puts a fresh entry back, and failure enters
                    // the 5-second retry chain.
                    ByteDanceAds.this.loadInterstitial(hippoAdsId, adId, listener);
                }
            });
            sLoadedTTInteractionAd.get(adId).showInteractionAd(activity);
        }
    }

    @Override
    public void showRewardVideo(
            final Activity activity,
            final String hippoAdsId,
            final String adId,
            final IAdsListener listener) {

        // No entry for adId means nothing is shown and the listener is not called.
        if(null != sLoadedTTRewardVideoAd && sLoadedTTRewardVideoAd.containsKey(adId)) {
            Logger.d("Bytedance showRewardVideo. ");

            //设置广告互动监听回调
            sLoadedTTRewardVideoAd.get(adId).setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Logger.v("Bytedance showRewardVideo onAdShow");

                    Map<String, String> data = new HashMap<>();
                    data.put("adType", "rewardVideo");
                    data.put("platform", "bytedance");
                    data.put("hippoAdId", hippoAdsId);
                    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_show", data);

                    // As with the interstitial, the entry goes on show, so the same adId cannot be
                    // shown twice without a reload.
                    sLoadedTTRewardVideoAd.remove(adId);
                    if (null != listener) {
                        listener.hippoAdsShown(hippoAdsId, "rewardVideo");
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    Logger.v("Bytedance showRewardVideo onAdVideoBarClick");

                    Map<String, String> data = new HashMap<>();
                    data.put("adType", "rewardVideo");
                    data.put("platform", "bytedance");
                    data.put("hippoAdId", hippoAdsId);
                    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_clicked", data);

                    if (null != listener) {
                        listener.hippoAdsClicked(hippoAdsId, "rewardVideo");
                    }
                }

                @Override
                public void onAdClose() {
                    Logger.v("Bytedance showRewardVideo onAdClose");

                    Map<String, String> data = new HashMap<>();
                    data.put("adType", "rewardVideo");
                    data.put("platform", "bytedance");
                    data.put("hippoAdId", hippoAdsId);
                    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_closed", data);
                    if (null != listener) {
                        listener.hippoAdsClosed(hippoAdsId, "rewardVideo");
                    }
                    // Reloads after close with the same ids and listener, which restarts the
                    // load/cached cycle for this adId.
                    ByteDanceAds.this.loadRewardVideo(hippoAdsId, adId, listener);
                }

                @Override
                public void onVideoComplete() {
                    Logger.v("Bytedance showRewardVideo onVideoComplete");
                    if (null != listener) {
                        listener.hippoAdsVideoComplete(hippoAdsId, "rewardVideo");
                    }
                }

                // Only logs: the listener is not told, and no reload happens here.
                @Override
                public void onVideoError() {
                    Logger.e("Bytedance showRewardVideo onVideoError");
                }

                // The verification flag, amount and name are not logged or forwarded; the
                // listener's hippoAdsVideoComplete comes only from onVideoComplete.
                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    Logger.v("Bytedance showRewardVideo onRewardVerify");
                }
            });
            sLoadedTTRewardVideoAd.get(adId).showRewardVideoAd(activity);
        }
    }

    @Override
    public void showFullScreenVideo(
            final Activity activity,
            final String hippoAdsId,
            final String adId,
            final IAdsListener listener) {

        // Same gate as the other show methods: nothing happens when the ad is not in the map.
        if(null != sLoadedTTFullScreenVideoAd && sLoadedTTFullScreenVideoAd.containsKey(adId)) {
            Logger.d("Bytedance showFullScreenVideo. ");

            sLoadedTTFullScreenVideoAd.get(adId).setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Logger.v("Bytedance showFullScreenVideo onAdShow");

                    Map<String, String> data = new HashMap<>();
                    data.put("adType", "fullScreenVideo");
                    data.put("hippoAdId", hippoAdsId);
                    data.put("platform", "bytedance");
                    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_show", data);

                    // The entry goes on show, so isLoaded stays false for this adId until the
                    // reload on close succeeds.
                    sLoadedTTFullScreenVideoAd.remove(adId);
                    if (null != listener) {
                        listener.hippoAdsShown(hippoAdsId, "fullScreenVideo");
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    Logger.v("Bytedance showFullScreenVideo onAdVideoBarClick");

                    Map<String, String> data = new HashMap<>();
                    data.put("adType", "fullScreenVideo");
                    data.put("hippoAdId", hippoAdsId);
                    data.put("platform", "bytedance");
                    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_clicked", data);

                    if (null != listener) {
                        listener.hippoAdsClicked(hippoAdsId, "fullScreenVideo");
                    }
                }

                @Override
                public void onAdClose() {
                    Logger.v("Bytedance showFullScreenVideo onAdClose");
                    Map<String, String> data = new HashMap<>();
                    data.put("adType", "fullScreenVideo");
                    data.put("hippoAdId", hippoAdsId);
                    data.put("platform", "bytedance");
                    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_closed", data);
                    if (null != listener) {
                        listener.hippoAdsClosed(hippoAdsId, "fullScreenVideo");
                    }
                    // Reloads after close, whether the video was watched to the end or skipped.
                    ByteDanceAds.this.loadFullScreenVideo(hippoAdsId, adId, listener);
                }

                @Override
                public void onVideoComplete() {
                    Logger.v("Bytedance showFullScreenVideo onVideoComplete");
                    if (null != listener) {
                        listener.hippoAdsVideoComplete(hippoAdsId, "fullScreenVideo");
                    }
                }

                // A skip is only logged; the close that follows still reports hp_sdk_ad_closed and
                // triggers the reload.
                @Override
                public void onSkippedVideo() {
                    Logger.v("Bytedance showFullScreenVideo onSkippedVideo");
                }
            });
            sLoadedTTFullScreenVideoAd.get(adId).showFullScreenVideoAd(activity);
        }
    }

    @Override
    public boolean isLoaded(String adId) {
        // Checks all four maps with the same adId, so an adId loaded as any type counts. Banner
        // entries stay after showing, while the other three types drop theirs on show and return
        // on reload; reward and full-screen entries appear here before their cached callback
        // fires.
        return (null != sLoadedTTInteractionAd && sLoadedTTInteractionAd.containsKey(adId)) ||
                (null != sLoadedTTRewardVideoAd && sLoadedTTRewardVideoAd.containsKey(adId)) ||
                (null != sLoadedTTFullScreenVideoAd && sLoadedTTFullScreenVideoAd.containsKey(adId)) ||
                (null != sLoadedTTBannerAd && sLoadedTTBannerAd.containsKey(adId));
    }
}
