/*
 * Loads one splash ad from the exchange and hands out a view that shows it. load posts a bid
 * request, and only a json creative is taken further: it is parsed into an AdInfo whose type picks
 * the path. Type 1 downloads the image bitmap on a worker thread, and type 2 converts the fill to
 * a VastAd and downloads its video; each path reports onAdLoaded or onAdFailedToLoad to the host
 * listener. After a load, getAdView binds the stored AdInfo to the nested SplashView. That view
 * runs a five-second countdown, shows the image or video, and relays shown, clicked and closed
 * events back through the listener wrapper set up in the constructor.
 */
package com.tornerel.ads.exchange;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerel.ads.exchange.bid.request.AdRequestFactory;
import com.tornerel.ads.exchange.bid.request.ExchangeRequestConfig;
import com.tornerel.ads.exchange.bid.response.BidResponseParser;
import com.tornerel.ads.exchange.bid.response.entity.AdResponse;
import com.tornerel.ads.exchange.common.AdErrorMapper;
import com.tornerel.ads.exchange.common.CreativeUtils;
import com.tornerel.ads.exchange.inner.AdActivityLauncher;
import com.tornerel.ads.exchange.inner.vast.TrackingHelper;
import com.tornerel.ads.exchange.inner.vast.cache.VastDownloader;
import com.tornerel.ads.exchange.inner.vast.Converter;
import com.tornerel.ads.exchange.inner.vast.model.VastAd;
import com.tornerel.ads.exchange.ms.AdInfo;
import com.tornerel.ads.exchange.ms.ImageLoader;
import com.tornerel.ads.exchange.net.HttpClient;
import com.tornerel.ads.exchange.utils.ExchangeLog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * One instance handles one load at a time; response, bitmap and vastAd hold the last fill and are
 * read later by getAdView and SplashView.
 */
public class ExchangeSplashAd {
    private final String tag;

    private Context context;
    private SplashView splashView;
    private ExchangeAdListener listener;

    /**
     * Defaults to 0.5 in the constructor and is sent with each bid request.
     */
    private float bidFloor; // 上游传递的 bidFloor
    private String adUnitId; // 开屏 广告位 id
    private Bitmap bitmap;
    private VastAd vastAd;
    /**
     * Set only from a json creative in requestWithPost; getAdView returns null while it is still
     * null.
     */
    private AdInfo response; // exchange 的广告

    /**
     * True from load until an HTTP callback finishes, and a second load in that window is dropped.
     */
    private boolean loading;
    /**
     * Only ever set to true, so click trackers fire once per instance even across repeated
     * getAdView calls.
     */
    private boolean clicked; // 是否点击


    public ExchangeSplashAd(Context context) {
        this.tag = "ExchangeFeedAd";
        this.context = context;
        this.bidFloor = 0.5F;
        this.splashView = new SplashView(context);
        // SplashView reports to this wrapper rather than to the host, so setListener may be called
        // later and impression tracking can hook into onAdShown.
        this.splashView.registerListener(new ExchangeAdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdShown() {
                // 上报展现
                if (listener != null) {
                    listener.onAdShown();

                    // Impression URLs are tracked only when a host listener is set and a fill is
                    // stored.
                    if (response != null) {
                        TrackingHelper.track(Converter.toUrls(response.impressionUrls));
                    }
                }
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToLoad(ExchangeAdError error) {
                if (listener != null) {
                    listener.onAdFailedToLoad(error);
                }
            }
        });
    }


    /**
     * @param bidFloor base cpm to compare
     */
    public void setBidFloor(float bidFloor) {
        this.bidFloor = bidFloor;
    }

    /**
     * @param listener for callback
     */
    public void setListener(ExchangeAdListener listener) {
        this.listener = listener;
    }


    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void load() {
        if (this.loading) {
            return;
        }

        this.loading = true;
        // The flag set above is cleared in both HTTP callbacks below.
        requestWithPost();
    }

    /**
     * Builds the bid body from the context, DspMob's tag id, the ad unit id and the bid floor,
     * then posts it; being public, a direct call bypasses the loading guard in load.
     */
    public void requestWithPost() {
        String url = ExchangeRequestConfig.getUrl();
        Map<String, String> headers = ExchangeRequestConfig.getHeaders();
        String body = AdRequestFactory.create(context, DspMob.getTagId(), this.adUnitId, bidFloor);
        HttpClient.post(url, headers, body, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Parses the bid JSON down to the AdResponse; any parse failure lands in the
                    // catch below and is reported as an internal error.
                    AdResponse response = BidResponseParser.parse(json).parseResponse().getAdResponse();
                    String type = CreativeUtils.getCreativeType(response.content);
                    // HTML and VAST creatives are not used for splash and are turned into an error
                    // through code 204.
                    if ("html".equals(type)) {
                        listener.onAdFailedToLoad(AdErrorMapper.toAdError(204));
                    } else if ("vast".equals(type)) {
                        listener.onAdFailedToLoad(AdErrorMapper.toAdError(204));
                    } else if ("json".equals(type)) {
                        String jsonBody = CreativeUtils.getJsonBody(response.content);
                        if (!TextUtils.isEmpty(jsonBody)) {
                            // The creative body is itself JSON describing the ad, and its type
                            // field picks image (1) or video (2).
                            ExchangeSplashAd.this.response = AdInfo.parse(jsonBody);

                            //保存一下adUnit
                            ExchangeSplashAd.this.response.adUnitId = ExchangeSplashAd.this.adUnitId;
                            if (ExchangeSplashAd.this.response != null) {

                                // 图片类的开屏广告
                                if (ExchangeSplashAd.this.response.type == 1) {
                                    // 开启线程下载图片
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only the first media URL is downloaded.
                                            String urlStr = (String) Converter.toUrls(ExchangeSplashAd.this.response
                                                    .mediaUrls).get(0);
                                            bitmap = ImageLoader.loadBitmap(urlStr);

                                            if (bitmap != null) {
                                                // 给splash view 实例设置 bitmap, before the host hears of the load
                                                splashView.setMeidaViewBitmap(bitmap);
                                                // This callback runs on the download thread started
                                                // above, not on the main thread.
                                                ExchangeSplashAd.this.listener.onAdLoaded();
                                            } else {
                                                ExchangeSplashAd.this.listener.onAdFailedToLoad(ExchangeAdError.networkError("DOWNLOAD IMAGE FILL"));
                                            }
                                        }
                                    }).start();
                                } else if (ExchangeSplashAd.this.response.type == 2) {
                                    // 视频类型的广告 - 先把视频下载下来
                                    ExchangeSplashAd.this.vastAd = Converter.toVastAd(ExchangeSplashAd.this.response);
                                    // The converted VastAd is kept so its video URL can be cached;
                                    // SplashView later builds its own VastAd from the same
                                    // response.
                                    VastDownloader.download(ExchangeSplashAd.this.context, vastAd.videoUrl, new VastDownloader.DownloadCallback() {
                                        @Override
                                        public void onComplete(boolean isSuccess) {
                                            if (isSuccess) {
                                                if (listener != null) {
                                                    listener.onAdLoaded();
                                                }
                                            } else {
                                                // 下载视频失败 也要回调
                                                if (listener != null) {
                                                    listener.onAdFailedToLoad(ExchangeAdError.internalError("DOWNLOAD FILL"));
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // 不支持其他类型的开屏广告
                                    listener.onAdFailedToLoad(AdErrorMapper.toAdError(204));
                                }
                            }
                        } else {
                            listener.onAdFailedToLoad(AdErrorMapper.toAdError(204));
                        }
                    }
                } catch (Exception | Error e) {
                    // Exception and Error are both caught so a malformed response is reported as a
                    // failure instead of escaping the callback.
                    e.printStackTrace();
                    listener.onAdFailedToLoad(ExchangeAdError.internalError("Parse Http Result Exception"));
                }

                // Cleared after the branches above, so a new load is allowed while an image or
                // video download from this fill may still be running.
                loading = false;
            }

            @Override
            public void onFail(int errorCode) {
                // Cleared before notifying, so the host may call load again from inside
                // onAdFailedToLoad.
                loading = false;
                listener.onAdFailedToLoad(AdErrorMapper.toAdError(errorCode));
            }
        });
    }


    /**
     * Returns the shared SplashView bound to the last fill, or null if nothing has loaded; each
     * call restarts the countdown and adds another media view.
     */
    public View getAdView() {
        ExchangeLog.log("fucking", "get view ....");
        if (this.response != null) {

            this.splashView.initWithResponse(this.response);
            // A tap notifies the host and opens the landing page through AdActivityLauncher every
            // time, while click trackers fire on the first tap only.
            this.splashView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                    // 跳转到落地页
                    AdActivityLauncher.launch(ExchangeSplashAd.this.context, response);

                    // 只有第一次点击会上报
                    if (!clicked) {
                        TrackingHelper.track(Converter.toUrls(response.clickUrls));
                        clicked = true;
                    }
                }
            });
            return this.splashView;
        }

        // 在这里只返回实例, 依赖于上层先 调用加载接口 然后在获取 view

        return null;
    }

    /**
     * It reports events only to the single listener registered by ExchangeSplashAd.
     */
    public static class SplashView extends FrameLayout {

        // 包括定时器,图片展示,回调等都在这里实现

        private Timer refreshTimer;
        /**
         * Replaced on each initWithResponse call and cancelled on detach.
         */
        private TimerTask timerTask;

        private ExchangeAdListener listener;
        /**
         * Set only when the view is built with an Activity context; without it the countdown end
         * still reports closing but finishes nothing, and the skip button does nothing.
         */
        private Activity activity;
        /**
         * Main-thread handler used to build the video view on the UI thread.
         */
        private Handler handler;

        private FrameLayout rootLayout;
        // 广告内容容器
        private LinearLayout imageContent;

        // 跳过 view
        private LinearLayout skipView;
        // 倒计时控件
        private TextView timeView;

        /**
         * Filled by ExchangeSplashAd after the image download; it must be set before
         * initWithResponse for an image ad to show its picture.
         */
        private Bitmap mediaBitmap;


        public SplashView(Context context) {
            super(context);

            if (context instanceof Activity) {
                this.activity = (Activity) context;
            }
            this.handler = new Handler(Looper.getMainLooper());

            // 先加载 view
            LayoutInflater.from(context).inflate(R.layout.layout_tornerel_ads_exchange_splash, this);

            // Looks up the inflated parts once; these ids must exist in the splash layout.
            this.rootLayout = findViewById(R.id.splash_layout_root);
            this.imageContent = findViewById(R.id.splash_image_content);
            this.timeView = findViewById(R.id.splash_time_view);
            this.skipView = findViewById(R.id.splash_skip);
        }

        public void registerListener(ExchangeAdListener listener) {
            this.listener = listener;
        }

        // 图片广告的图片
        public void setMeidaViewBitmap(Bitmap bitmap) {
            this.mediaBitmap = bitmap;
        }

        // 展示广告并开始五秒倒计时, 倒计时结束后关闭
        public void initWithResponse(final AdInfo response) {

            if (response != null) {
                // A view shown again drops its earlier countdown.
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                }
                refreshTimer = new Timer();
                // Captured locally so the task cancels the timer it belongs to, even after a later
                // call has replaced refreshTimer.
                final Timer countdown = refreshTimer;
                final long startTime = System.currentTimeMillis();

                // TimerTask runs on the Timer's own thread, so each tick posts to the view's UI
                // thread before touching timeView.
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // The elapsed milliseconds are cast and then divided by 1000, so
                                // whole seconds count down: after 2300 ms it is 5 - 2 = 3 and "3s"
                                // shows, and from 5000 ms on leftTime is 0 or less and the ad
                                // closes.
                                int leftTime = 5 - (int) (System.currentTimeMillis() - startTime) / 1000;

                                if (leftTime > 0) {
                                    // 时间 未超出 5 秒
                                    timeView.setText(leftTime + "s");
                                } else {
                                    // 超出 5 秒时间: the countdown ends with it
                                    countdown.cancel();
                                    // onAdClosed is still reported below even when there is no
                                    // Activity to finish.
                                    if (activity != null) {
                                        activity.finish();
                                    }

                                    if (listener != null) {
                                        listener.onAdClosed();
                                    }
                                }

                            }
                        });
                    }
                };
                // The first tick runs at once and then every 1000 ms, so the label starts at "5s".
                refreshTimer.schedule(timerTask, 0, 1000);


                // 填充的时候才展示
                String urlStr = (String) Converter.toUrls(response.mediaUrls).get(0);
                if (!TextUtils.isEmpty(urlStr)) {

                    // 图片广告
                    if (response.type == 1) {
                        // 填充图片展示
                        ImageView iv = new ImageView(getContext());
                        // Uses the bitmap set earlier through setMeidaViewBitmap; if none was set
                        // the ImageView stays empty.
                        iv.setImageBitmap(this.mediaBitmap);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        this.imageContent.addView(iv, params);

                        // The image path calls onAdShown directly, so a listener must be
                        // registered before this runs.
                        this.listener.onAdShown();
                    } else {

                        // 视频类型广告
                        final VastAd vastAd = Converter.toVastAd(response);

                        // 视频类型 - 在主线程创建视图
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                final ExchangeMediaView videoView;
                                videoView = new ExchangeMediaView(getContext());

                                // 通过属性控制 - 开屏不上报点击 - 开屏不接管点击
                                videoView.setNeedReportClickTrack(false);
                                videoView.setNeedHandleClick(false);
                                videoView.setShowReplay(false);
                                videoView.setMSResponse(response);
                                videoView.setShowBottomView(true);
                                // Only clicks are forwarded to the splash listener; the other
                                // video callbacks are ignored.
                                videoView.registerAdListener(new ExchangeRewardedVideoAdListener() {
                                    @Override
                                    public void onAdClicked() {
                                        SplashView.this.listener.onAdClicked();
                                    }


                                    @Override
                                    public void onRewarded(ExchangeRewardedVideoAd.RewardItem rewardItem) {

                                    }

                                    @Override
                                    public void onAdLoaded() {

                                    }

                                    @Override
                                    public void onAdFailedToLoad(ExchangeAdError error) {

                                    }

                                    @Override
                                    public void onAdShown() {

                                    }


                                    @Override
                                    public void onVideoStart() {

                                    }

                                    @Override
                                    public void onVideoCompleted() {

                                    }

                                    @Override
                                    public void onAdClosed() {

                                    }
                                });
                                videoView.initVideoView(vastAd);

                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                                        .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                imageContent.addView(videoView, params);

                                if (listener != null) {
                                    // 视频广告展示
                                    listener.onAdShown();
                                }
                            }
                        });

                    }
                }
            }


            // Set even when response is null; a tap does something only if the view was built with
            // an Activity, and then reports onAdClosed before finishing it.
            this.skipView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activity != null) {
                        // 开屏广告跳过的时候也回调 onClose
                        listener.onAdClosed();

                        activity.finish();
                    }
                }
            });
        }


        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // view 移除时取消计时器
            if (timerTask != null) {
                timerTask.cancel();
            }

            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
        }
    }
}
