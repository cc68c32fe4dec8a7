/*
 * Connects the Mimo ad SDK to the BaseAds interface for banner and reward-video ads; the
 * interstitial and full-screen methods only log. init must run first: it records whether the SDK
 * classes are on the classpath and starts SDK setup, and that flag gates every public method
 * except isLoaded. Loads started before the SDK is ready poll every 5 seconds, and failed loads
 * reported by the SDK retry after 10 seconds, each attempt on a new Timer. Loaded workers are
 * cached in static maps keyed by placementId, which isLoaded reads and the show methods use. Every
 * callback goes to the single static sAdsListener, which is the listener from the most recent call
 * that stored one.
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

import com.sydedex.ads.api.HippoReport;
import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.platform.base.BaseAds;
import com.sydedex.ads.utils.ClassUtil;
import com.sydedex.ads.utils.DisplayUtil;
import com.sydedex.ads.utils.Logger;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class XiaoMiAds extends BaseAds {


    /**
     * Static and shared by both ad types and all instances, so each load or show that stores a
     * listener redirects callbacks of requests already in flight to the newest one.
     */
    private static IAdsListener sAdsListener;

    /**
     * Replaced on every loadBanner on this instance; showBanner does nothing while it is null.
     */
    private IAdWorker mBannerView;
    /**
     * Container the banner worker renders into; it stays detached until showBanner adds it to
     * mRootView.
     */
    private LinearLayout mLinearLayout;
    /**
     * Filled in the banner onAdLoaded and cleared in onAdFailed, so a banner placement counts as
     * loaded only between those two callbacks; only isLoaded reads it.
     */
    private static Map<String, IAdWorker> sLoadedBannerAd;//缓存Banner对象
    /**
     * An entry is added as soon as a load starts, not when it finishes, and is removed when the
     * video starts playing.
     */
    private static Map<String, IRewardVideoAdWorker> sRewardVideoAdWorker;//缓存激励视频对象

    private static boolean isXiaomiSDKExist = false;
    /**
     * Set only by the init failure callback and never reset here; once true, the 5-second
     * readiness polls stop rescheduling.
     */
    private static boolean isXiaomiSDKInitFailed = false;

    @Override
    public void init(Context context, String appId, String appSecret, String appName) {
        // The check is by class name, so the app still runs without the Mimo library; in that case
        // sContext stays unset and every later call is a logged no-op.
        if (!ClassUtil.classExist("com.miui.zeus.mimo.sdk.MimoSdk")) {
            Logger.w("XiaoMiAds init error: xiaomi-sdk is not exist!");
            return;
        } else {
            isXiaomiSDKExist = true;
        }

        // Loads, reports and listener callbacks all use sContext; the banner readiness retry
        // additionally needs it to be an Activity.
        sContext = context;
        Logger.d("XiaoMiAds set context success!");

        MimoSdk.setEnableUpdate(false);
        // Neither callback is awaited; the load methods instead check MimoSdk.isSdkReady and
        // reschedule themselves until the SDK is ready or this failure callback sets the flag.
        MimoSdk.init(context, appId, appSecret, appName, new IMimoSdkListener() {
            @Override
            public void onSdkInitSuccess() {
                Logger.i("XiaoMiAds init success：" + "appId=" + appId + ", appName=" + appName);
            }

            @Override
            public void onSdkInitFailed() {
                Log.e("hippo_sdk","HippoSDK XiaoMiAds init failed：" + "appId=" + appId + ", appName=" + appName);
                isXiaomiSDKInitFailed = true;
            }
        });
    }

    @Override
    public void loadBanner(String hippoAdsId, String placementId, int width, int height, IAdsListener listener) {
        if (!isXiaomiSDKExist) {
            Logger.w("loadBanner xiaomi sdk is not exist!");
            return;
        }
        // The base step runs on every attempt, including each 5-second readiness retry.
        super.loadBanner(hippoAdsId, placementId, width, height, listener);
        sAdsListener = listener;
        try {
            if (MimoSdk.isSdkReady()) {
                Logger.d("Xiaomi loadBanner. ");
                // A new container and worker are made on each call; a worker already cached in
                // sLoadedBannerAd keeps its old reference.
                mLinearLayout = new LinearLayout(sContext);
                mBannerView = AdWorkerFactory.getAdWorker(sContext, mLinearLayout, new MimoSdkBannerListener(hippoAdsId, placementId), AdType.AD_BANNER);
                // The banner renders into the still-detached container, so the root stays hidden
                // until showBanner attaches the layout and makes it visible.
                mRootView.setVisibility(View.INVISIBLE);
                mBannerView.loadAndShow(placementId);
            } else {
                Logger.d("Xiaomi loadBanner sdk is ready: false");
                // One-shot retry after 5 seconds. TimerTask runs on the Timer's thread, so the
                // reload is posted to the UI through the Activity; if sContext is not an Activity
                // the polling ends with a warning.
                TimerTask task = new TimerTask() {
                    public void run() {
                        if (XiaoMiAds.sContext instanceof Activity) {
                            ((Activity) XiaoMiAds.sContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked when the task runs, so an init failure reported
                                    // during the wait cancels this retry.
                                    if (!isXiaomiSDKInitFailed) {
                                        loadBanner(hippoAdsId, placementId, width, height, listener);
                                    }
                                }
                            });
                        } else {
                            Logger.w("Xiaomi loadBanner error: sContext is not Activity");
                        }
                    }
                };
                Timer timer = new Timer();
                timer.schedule(task, 5000);
            }
        } catch (Exception e) {
            Logger.w("Xiaomi loadBanner error:" + e.getMessage());
        }
    }

    /**
     * Interstitial ads are not supported for Xiaomi.
     */
    @Override
    public void loadInterstitial(String hippoAdsId, String placementId, IAdsListener listener) {
        if (!isXiaomiSDKExist) {
            Logger.w("loadInterstitial xiaomi sdk is not exist!");
            return;
        }
        // Only logs; no listener method is called.
        Logger.d("Xiaomi loadInterstitial. ");
    }

    @Override
    public void loadRewardVideo(String hippoAdsId, String placementId, IAdsListener listener) {
        if (!isXiaomiSDKExist) {
            Logger.w("loadRewardVideo xiaomi sdk is not exist!");
            return;
        }
        try {
            if (MimoSdk.isSdkReady()) {
                // The listener is stored only once the SDK is ready, so while polling, callbacks
                // still go to whichever listener was stored before.
                sAdsListener = listener;
                Logger.d("Xiaomi loadRewardVideo. ");
                // Each load makes a new worker, and the put below replaces any earlier worker for
                // the same placement, so showRewardVideo always uses the latest one.
                IRewardVideoAdWorker rewardVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(sContext, placementId, AdType.AD_REWARDED_VIDEO);

                if (sRewardVideoAdWorker == null) {
                    // A concurrent map because the retry paths call loadRewardVideo from Timer
                    // threads as well as from callers.
                    sRewardVideoAdWorker = new ConcurrentHashMap<>();
                }
                sRewardVideoAdWorker.put(placementId, rewardVideoAdWorker);

                // The listener is attached before load so the load result callbacks reach it.
                rewardVideoAdWorker.setListener(new MimoSdkRewardVideoListener(hippoAdsId, placementId));
                rewardVideoAdWorker.load();
            } else {
                Logger.d("Xiaomi loadRewardVideo sdk is ready: false");
                // Unlike the banner retry, this reload runs directly on the Timer's thread, with
                // no UI hop or Activity check.
                TimerTask task = new TimerTask() {
                    public void run() {
                        if (!isXiaomiSDKInitFailed) {
                            loadRewardVideo(hippoAdsId, placementId, listener);
                        }
                    }
                };
                Timer timer = new Timer();
                timer.schedule(task, 5000);
            }
        } catch(Exception e) {
            Log.e("hippo_sdk","Xiaomi loadRewardVideo error:" + e.getMessage(), e.getCause());
        }
    }

    /**
     * Full-screen video ads are not supported for Xiaomi.
     */
    @Override
    public void loadFullScreenVideo(String hippoAdsId, String placementId, IAdsListener listener) {
        if (!isXiaomiSDKExist) {
            Logger.w("loadFullScreenVideo xiaomi sdk is not exist!");
            return;
        }
        Logger.d("Xiaomi loadFullScreenVideo. ");
    }

    @Override
    public void showBanner(Activity activity, String hippoAdsId, String placementId, BannerPosition position, IAdsListener listener) {
        if (!isXiaomiSDKExist) {
            Logger.w("showBanner xiaomi sdk is not exist!");
            return;
        }
        // The root is cleared before the null check, so calling showBanner with no banner still
        // removes whatever was shown.
        if (mRootView != null) {
            mRootView.removeAllViews();
        }
        if (mBannerView == null || mLinearLayout == null) {
            return;
        }
        Logger.d("Xiaomi showBanner. ");

        try {
            Point screenMetrics = DisplayUtil.getScreenMetrics(activity);
            int phoneWidth = screenMetrics.x;
            // Keeps the banner's requested aspect ratio at full screen width, e.g. mWidth 600,
            // mHeight 90 on a 1080-pixel-wide screen gives 1080 * 90 / 600 = 162 pixels. The
            // double division means mWidth 0 yields Infinity, which the int cast turns into
            // Integer.MAX_VALUE.
            int phoneHeight = (int) (phoneWidth * (mHeight * 1.0 / (mWidth * 1.0)));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(phoneWidth, phoneHeight);

            Logger.v("height:" + screenMetrics.y + ", width:" + screenMetrics.x + ",width / height = " + phoneWidth * 1.0 / phoneHeight);

            //banner广告图片是平铺的，左右需要与手机边框贴合。
            if (BannerPosition.TOP.equals(position)) {
                // Both branches use zero margins; only gravity differs, and any position other
                // than TOP, null included, lands at the bottom.
                params.gravity = Gravity.TOP;
                params.setMargins(0, 0, 0, 0);
            } else {
                Logger.v("It is phone height：" + phoneHeight);
                params.gravity = Gravity.BOTTOM;
                params.setMargins(0, 0, 0, 0);
            }

            // mRootView was emptied above, so re-adding the same container after an earlier show
            // does not meet Android's single-parent rule.
            mRootView.addView(mLinearLayout, params);
            // Reverses the INVISIBLE set in loadBanner.
            mRootView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e("hippo_sdk","Xiaomi showBanner error:" + e.getMessage());
        }
    }

    @Override
    public void hideBanner() {
        if (!isXiaomiSDKExist) {
            Logger.w("hideBanner xiaomi sdk is not exist!");
            return;
        }
        if (mRootView == null) {
            return;
        }
        Logger.d("Xiaomi hideBanner. ");
        // Only detaches the views; the worker, the cache entry and the root's visibility stay, so
        // a later showBanner can reattach the same banner.
        mRootView.removeAllViews();
    }

    /**
     * Interstitial ads are not supported for Xiaomi.
     */
    @Override
    public void showInterstitial(Activity activity, String hippoAdsId, String placementId, IAdsListener listener) {
        if (!isXiaomiSDKExist) {
            Logger.w("showInterstitial xiaomi sdk is not exist!");
            return;
        }
        Logger.d("Xiaomi showInterstitial. ");
    }

    @Override
    public void showRewardVideo(Activity activity, String hippoAdsId, String placementId, IAdsListener listener) {
        if (!isXiaomiSDKExist) {
            Logger.w("showRewardVideo xiaomi sdk is not exist!");
            return;
        }
        // The listener is replaced before the availability check, so even a show with nothing
        // cached redirects the shared callbacks.
        XiaoMiAds.sAdsListener = listener;
        // With no worker cached for the placement this returns silently with no error callback;
        // since the entry exists from the start of loading, a show can reach an ad still in
        // flight.
        if (sRewardVideoAdWorker == null || !sRewardVideoAdWorker.containsKey(placementId)) {
            return;
        }
        Logger.d("Xiaomi showRewardVideo. ");
        try {
            // onVideoStart removes this entry, so a second show for the same placement returns
            // early until the reload after dismissal adds a new worker.
            sRewardVideoAdWorker.get(placementId).show();
        } catch (Exception e) {
            Log.e("hippo_sdk","Xiaomi showRewardVideo error:" + e.getMessage(), e.getCause());
        }
    }

    /**
     * Full-screen video ads are not supported for Xiaomi.
     */
    @Override
    public void showFullScreenVideo(Activity activity, String hippoAdsId, String placementId, IAdsListener listener) {
        if (!isXiaomiSDKExist) {
            Logger.w("showFullScreenVideo xiaomi sdk is not exist!");
            return;
        }
        Logger.d("Xiaomi showFullScreenVideo. ");
    }

    @Override
    public boolean isLoaded(String placementId) {
        // One placementId is looked up in both maps with no ad type, so the same id used for a
        // banner and a reward video cannot be told apart here.
        if ((sRewardVideoAdWorker != null && sRewardVideoAdWorker.containsKey(placementId)) || (sLoadedBannerAd != null && sLoadedBannerAd.containsKey(placementId))) {
            return true;
        }
        return false;
    }

    /**
     * Non-static inner class, so the callbacks read mRootView, mBannerView, mWidth and mHeight of
     * the XiaoMiAds instance that made it.
     */
    public class MimoSdkBannerListener implements MimoAdListener {
        private String mHippoAdId;
        private String mPlacementId;

        public MimoSdkBannerListener(String hippoAdId, String placementId) {
            this.mHippoAdId = hippoAdId;
            this.mPlacementId = placementId;
        }

        @Override
        public void onAdPresent() {
            Logger.v("Xiaomi showBanner onAdPresent");
        }

        @Override
        public void onAdClick() {
            Logger.v("Xiaomi showBanner onAdClick");
            Map<String, String> map = new HashMap<>();
            map.put("adType", "banner");
            map.put("hippoAdId", mHippoAdId);
            map.put("platform", "xiaomi");
            // The click is reported to HippoReport before the listener is notified; a null
            // listener skips only the notification.
            HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_clicked", map);
            if (XiaoMiAds.sAdsListener != null) {
                XiaoMiAds.sAdsListener.hippoAdsClicked(mHippoAdId, "banner");
            }
        }

        @Override
        public void onAdDismissed() {
            Logger.v("Xiaomi showBanner onAdDismissed");
            if (XiaoMiAds.sAdsListener != null) {
                XiaoMiAds.sAdsListener.hippoAdsClosed(mHippoAdId, "banner");
            }
        }

        @Override
        public void onAdFailed(String message) {
            // The SDK callback gives only a message, so the same fixed code is used in the log,
            // the report and the listener error.
            Logger.e("Xiaomi loadBannerAd failed errCode:" + 10086 + ", message:" + message);
            Map<String, String> map = new HashMap<>();
            map.put("adType", "banner");
            map.put("platform", "xiaomi");
            map.put("status", "failed");
            map.put("hippoAdId", mHippoAdId);
            map.put("message", "errCode:" + 10086 + ", message:" + message);
            HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", map);
            if (sLoadedBannerAd != null) {
                // Removing the cache entry makes isLoaded return false for this placement while
                // the retry waits.
                sLoadedBannerAd.remove(mPlacementId);
            }
            // Clears any banner already on screen, since the failed worker's container may be
            // attached.
            mRootView.removeAllViews();
            if (XiaoMiAds.sAdsListener != null) {
                XiaoMiAds.sAdsListener.hippoAdsError(mHippoAdId, "banner", 10086, message);
            }

            TimerTask task = new TimerTask() {
                public void run() {
                    Map<String, String> map = new HashMap<>();
                    map.put("adType", "banner");
                    map.put("hippoAdId", mHippoAdId);
                    map.put("platform", "xiaomi");
                    HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_retry_toload", map);
                    // The banner retry reuses the size stored on this instance and the current
                    // shared listener, not the listener of the failed request.
                    // The banner builds views, so the retry runs on the UI thread, not the Timer's.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            loadBanner(mHippoAdId, mPlacementId, mWidth, mHeight, XiaoMiAds.sAdsListener);
                        }
                    });
                }
            };
            Timer timer = new Timer();
            // A failed banner load is retried after 10 seconds, on the UI thread. Each failure
            // schedules one further attempt, so retries continue for as long as loads keep failing.
            timer.schedule(task, 10000);
        }

        @Override
        public void onAdLoaded(int size) {
            Logger.d("Xiaomi BannerAds load success");
            Map<String, String> map = new HashMap<>();
            map.put("adType", "banner");
            map.put("platform", "xiaomi");
            map.put("status", "success");
            map.put("hippoAdId", mHippoAdId);
            HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", map);

            // Created on the first successful banner load.
            if (sLoadedBannerAd == null) {
                sLoadedBannerAd = new ConcurrentHashMap<>();
            }
            if (sLoadedBannerAd != null && mBannerView != null) {
                // Caches the instance's mBannerView as it is when this callback runs; if
                // loadBanner ran again in between, the newer worker is stored under this
                // placement.
                sLoadedBannerAd.put(mPlacementId, mBannerView);
            }

            if (XiaoMiAds.sAdsListener != null) {
                XiaoMiAds.sAdsListener.hippoAdsLoaded(mHippoAdId, "banner");
            }

        }

        @Override
        public void onStimulateSuccess() {
            Logger.v("Xiaomi showBanner onStimulateSuccess");


        }

    }

    /**
     * Non-static inner class that turns Mimo reward-video callbacks into HippoReport events and
     * calls on the shared listener, and removes or reloads the cached worker for its placement.
     */
    public class MimoSdkRewardVideoListener implements MimoRewardVideoListener {
        private String mHippoAdId;
        private String mPlacementId;

        public MimoSdkRewardVideoListener(String hippoAdId, String placementId) {
            this.mHippoAdId = hippoAdId;
            this.mPlacementId = placementId;
        }

        @Override
        public void onVideoStart() {
            Logger.v("Xiaomi showRewardVideo onVideoStart");
            Map<String, String> map = new HashMap<>();
            map.put("adType", "rewardVideo");
            map.put("platform", "xiaomi");
            map.put("hippoAdId", mHippoAdId);
            HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_show", map);
            if (sRewardVideoAdWorker != null) {
                // Playback consumes the cached worker: isLoaded turns false and showRewardVideo
                // returns early until the reload in onAdDismissed adds a new one.
                sRewardVideoAdWorker.remove(mPlacementId);
            }
            if (XiaoMiAds.sAdsListener != null) {
                XiaoMiAds.sAdsListener.hippoAdsShown(mHippoAdId, "rewardVideo");
            }
        }

        @Override
        public void onVideoPause() {
            Logger.v("Xiaomi showRewardVideo onVideoPause");

        }

        @Override
        public void onVideoComplete() {
            Logger.v("Xiaomi showRewardVideo onVideoComplete");
            if (XiaoMiAds.sAdsListener != null) {
                // The only completion signal passed on; onStimulateSuccess is just logged.
                XiaoMiAds.sAdsListener.hippoAdsVideoComplete(mHippoAdId, "rewardVideo");
            }
        }

        @Override
        public void onAdPresent() {
            Logger.v("Xiaomi showRewardVideo onAdPresent");

        }

        @Override
        public void onAdClick() {
            Logger.v("Xiaomi showRewardVideo onAdClick");
            Map<String, String> map = new HashMap<>();
            map.put("adType", "rewardVideo");
            map.put("platform", "xiaomi");
            map.put("hippoAdId", mHippoAdId);
            HippoReport.sendCustomEvent(XiaoMiAds.sContext, "hp_sdk_ad_clicked", map);
            if (XiaoMiAds.sAdsListener != null) {
                XiaoMiAds.sAdsListener.hippoAdsClicked(mHippoAdId, "rewardVideo");
            }
        }

        @Override
        public void onAdDismissed() {
            Logger.v("Xiaomi showRewardVideo onAdDismissed");
            Map<String, String> map = new HashMap<>();
            map.put("adType", "rewardVideo");
            map.put("platform", "xiaomi");
            map.put("hippoAdId", mHippoAdId);
            HippoReport.sendCustomEvent(XiaoMiAds.sContext, "hp_sdk_ad_closed", map);
            if (XiaoMiAds.sAdsListener != null) {
                XiaoMiAds.sAdsListener.hippoAdsClosed(mHippoAdId, "rewardVideo");
            }

            // The next ad for this placement starts loading right after close, using whichever
            // listener is shared at that moment.
            loadRewardVideo(mHippoAdId, mPlacementId, sAdsListener);
        }

        @Override
        public void onAdFailed(String message) {
            Logger.e("Xiaomi loadRewardVideoAd error: message:" + message + ", adId:" + mPlacementId);
            Map<String, String> map = new HashMap<>();
            map.put("adType", "rewardVideo");
            map.put("platform", "xiaomi");
            map.put("status", "failed");
            map.put("hippoAdId", mHippoAdId);
            map.put("message", "message:" + message);
            HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", map);
            // Unlike the banner failure path, the cached worker is not removed, so isLoaded stays
            // true for this placement until a later load replaces the entry.
            if (XiaoMiAds.sAdsListener != null) {
                XiaoMiAds.sAdsListener.hippoAdsError(mHippoAdId, "rewardVideo", 10086, message);
            }

            // The retry runs on the Timer's thread after 10 seconds, and each failure schedules
            // one more, so retries go on while loads keep failing; this retry report has no
            // platform key.
            TimerTask task = new TimerTask() {
                public void run() {
                    // 触发后续任务
                    Map<String, String> map = new HashMap<>();
                    map.put("adType", "rewardVideo");
                    map.put("hippoAdId", mHippoAdId);
                    HippoReport.sendCustomEvent(XiaoMiAds.sContext, "hp_sdk_ad_retry_toload", map);
                    loadRewardVideo(mHippoAdId, mPlacementId, sAdsListener);
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, 10000);
        }

        @Override
        public void onAdLoaded(int size) {
            Logger.d("Xiaomi RewardVideoAds load success");
            Map<String, String> map = new HashMap<>();
            map.put("adType", "rewardVideo");
            map.put("platform", "xiaomi");
            map.put("status", "success");
            map.put("hippoAdId", mHippoAdId);
            HippoReport.sendCustomEvent(sContext, "hp_sdk_ad_load", map);
            // The worker map is not touched here because loadRewardVideo added the entry when the
            // load began.
            if (XiaoMiAds.sAdsListener != null) {
                XiaoMiAds.sAdsListener.hippoAdsLoaded(mHippoAdId, "rewardVideo");
            }
        }

        @Override
        public void onStimulateSuccess() {
            // Logged only; no listener method is called.
            Logger.v("Xiaomi showRewardVideo onStimulateSuccess");
        }
    }
}
