/*
 * A FrameLayout-based banner that requests a bid from an ad exchange, renders the winning markup
 * into itself and can be shown in a PopupWindow over the host activity. request() builds a
 * BidRequest from app, device, user and size data and posts it through HttpClient. On success it
 * picks an HTML, VAST or JSON renderer, and a RenderRunnable on the main thread attaches that
 * renderer's view as this layout's only child. Renderer callbacks update the shared loaded and
 * hidden flags and are relayed to the ExchangeAdListener through mainHandler. Once an ad is shown,
 * scheduleAutoRequest queues a new request 30 seconds later, waiting in further 30-second steps
 * while hidden, until destroy() clears mainHandler and blocks further requests.
 */
package com.tornerel.ads.exchange;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.text.TextUtils;

import com.tornerel.ads.exchange.inner.banner.BannerManager;
import com.tornerel.ads.exchange.inner.banner.BannerManager$1;
import com.tornerel.ads.exchange.inner.banner.BannerManager$2;
import com.tornerel.ads.exchange.inner.banner.BannerRenderer;
import com.tornerel.ads.exchange.inner.banner.HtmlBannerRenderer;
import com.tornerel.ads.exchange.inner.banner.JsonBannerRenderer;
import com.tornerel.ads.exchange.inner.banner.VastBannerRenderer;
import com.tornerel.ads.exchange.inner.webview.BannerWebView;
import com.tornerel.ads.exchange.inner.webview.WebViewHelper;
import com.tornerel.ads.exchange.model.request.BidRequest;
import com.tornerel.ads.exchange.model.request.RequestConfig;
import com.tornerel.ads.exchange.model.request.UserInfo;
import com.tornerel.ads.exchange.model.request.app.AppInfo;
import com.tornerel.ads.exchange.model.request.device.DeviceInfo;
import com.tornerel.ads.exchange.model.request.imp.banner.Banner;
import com.tornerel.ads.exchange.model.request.imp.impression.ImpBuilder;
import com.tornerel.ads.exchange.model.request.imp.video.Video;
import com.tornerel.ads.exchange.model.response.BidResponse;
import com.tornerel.ads.exchange.model.response.bid.Bid;
import com.tornerel.ads.exchange.net.HttpClient;
import com.tornerel.ads.exchange.util.DeviceUtil;
import com.tornerel.ads.exchange.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ExchangeBannerAd extends FrameLayout {

    private final String TAG = "ExchangeBannerAd";

    Activity activity;
    Context context;
    /**
     * Treated as a size in dp: it is converted with DeviceUtil.dpToPx for the popup and the child
     * view, and in request() a height of 250 or more adds a video impression.
     */
    AdSize adSize;
    String adUnitId;
    /**
     * Minimum price sent on every impression; 0.05 unless setBidFloor is called before request().
     */
    private float bidFloor;
    /**
     * Main-thread handler for listener callbacks and auto-request timers; destroy() drops all of
     * its pending work at once.
     */
    Handler mainHandler;
    ExchangeAdListener listener;
    /**
     * Set when a renderer reports onAdLoaded and cleared on its load failure; while true, a failed
     * request re-arms the 30-second auto request.
     */
    boolean loaded;
    private BannerWebView webView;
    private String bannerHtml;
    /**
     * Set by the renderer's onAdClosed and cleared by onAdShown; while true, the auto-request
     * timer keeps postponing itself instead of requesting.
     */
    boolean hidden;
    /**
     * Guards request() against overlapping calls; set before the HTTP call and cleared in both
     * callbacks and in the build-failure catch.
     */
    boolean loading;
    /**
     * Once destroy() sets it, request() returns at once.
     */
    private boolean destroyed;

    public ExchangeBannerAd(Context context) {
        this(context, null);
    }

    public ExchangeBannerAd(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ExchangeBannerAd(Context context, AttributeSet attrs, int defStyleAttr) {
        // The view and the context field use the application context, while the original context
        // is kept as activity for the renderers and the popup.
        super(context.getApplicationContext(), attrs, defStyleAttr);
        this.context = context.getApplicationContext();
        // Throws ClassCastException unless the given context is an Activity, so this view can only
        // be built from an Activity.
        activity = (Activity) context;
        adSize = AdSize.Banner_320_50;
        bidFloor = 0.05f;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setBidFloor(float bidFloor) {
        this.bidFloor = bidFloor;
    }

    /**
     * Hands this banner and the x/y offsets to the BannerManager, then shows the manager's
     * PopupWindow, sized from adSize converted from dp to px, with this layout as content. The
     * popup is anchored to the activity's decor view at the Point from calculateOffset. The
     * PopupWindow and handler are reused across calls and created only when absent.
     */
    public void show(int x, int y) {
        BannerManager bannerManager = BannerManager.getInstance();
        bannerManager.context = activity;
        bannerManager.bannerAd = this;
        // new Handler() binds to the calling thread's Looper, so the first show() must run on a
        // thread that has one, normally the main thread.
        if (bannerManager.handler == null) {
            bannerManager.handler = new Handler();
        }
        LogUtil.debug("UnityBanner", "show position");
        bannerManager.position = -1;
        bannerManager.offsetX = x;
        bannerManager.offsetY = y;
        // When the handler belongs to the calling thread, the posted BannerManager$2 runnable runs
        // only after this method has finished showing the popup.
        bannerManager.handler.post(new BannerManager$2(bannerManager));
        if (bannerManager.popupWindow == null) {
            bannerManager.popupWindow = new PopupWindow();
        }
        bannerManager.popupWindow.setWidth(DeviceUtil.dpToPx(bannerManager.context, bannerManager.bannerAd.getAdSize().getWidth()));
        bannerManager.popupWindow.setHeight(DeviceUtil.dpToPx(bannerManager.context, bannerManager.bannerAd.getAdSize().getHeight()));
        bannerManager.popupWindow.setContentView(bannerManager.bannerAd.getAdView());
        int flags = ((Activity) bannerManager.context).getWindow().getAttributes().flags;
        bannerManager.popupWindow.getContentView().setSystemUiVisibility(flags);
        PopupWindow popupWindow = bannerManager.popupWindow;
        // the window layout type is set through reflection; 1002 is an application sub-panel
        try {
            Method declaredMethod = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", int.class);
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(popupWindow, 1002);
        } catch (NoSuchMethodException e) {
            // Each reflection failure is only logged; the popup is still shown with its default
            // window type.
            Log.w("AdsUnity",
                    String.format("Unable to set popUpWindow window layout type: %s", e.getLocalizedMessage()));
        } catch (IllegalAccessException e) {
            Log.w("AdsUnity",
                    String.format("Unable to set popUpWindow window layout type: %s", e.getLocalizedMessage()));
        } catch (InvocationTargetException e) {
            Log.d("AdsUnity",
                    String.format("Unable to set popUpWindow window layout type: %s", e.getLocalizedMessage()));
        }
        bannerManager.bannerAd.getAdView().setVisibility(View.VISIBLE);
        bannerManager.popupWindow.setTouchable(true);
        bannerManager.popupWindow.update();
        View rootView = ((Activity) bannerManager.context).getWindow().getDecorView().getRootView();
        Point point = bannerManager.calculateOffset(rootView);
        // The popup is positioned relative to the root view's lower-left corner, shifted by the
        // computed offset.
        bannerManager.popupWindow.showAsDropDown(rootView, point.x, point.y);
    }

    /**
     * Posts the hide to the manager's handler, which show() creates; before any show() there is
     * nothing to hide.
     */
    public void hide() {
        BannerManager bannerManager = BannerManager.getInstance();
        LogUtil.debug("UnityBanner", "hide Unity");
        if (bannerManager.handler != null) {
            bannerManager.handler.post(new BannerManager$1(bannerManager));
        }
    }

    public void setListener(ExchangeAdListener listener) {
        this.listener = listener;
    }

    public String getBannerHtml() {
        return bannerHtml;
    }

    /**
     * Starts one bid request unless one is already in flight or the banner is destroyed; the
     * outcome arrives asynchronously through HttpClient.Callback and reaches the caller only
     * through the listener.
     */
    public void request() {
        if (loading || destroyed) {
            return;
        }
        loading = true;

        String url = RequestConfig.getUrl();
        try {
            Map<String, String> mapHead = RequestConfig.getHeaders();
            Context mContext = context;
            String appId = DspMob.getTagId();
            String oid = adUnitId;
            // Floor and size are copied when the request is built, so setters called afterwards do
            // not change this request's impressions.
            float bidFloor = this.bidFloor;
            AdSize adSize = this.adSize;
            BidRequest.Builder builder = new BidRequest.Builder();
            builder.id = BidRequest.newId();
            AppInfo.App app = new AppInfo.App();
            app.appId = appId;
            app.adId = AppInfo.getAdId(mContext);
            app.bundleId = mContext.getPackageName();
            app.pkgName = AppInfo.getPkgName(mContext);
            builder = builder.app(app);
            DeviceInfo.Device device = DeviceInfo.newDevice();
            device.brand = DeviceUtil.getBrand(mContext);
            device.model = DeviceUtil.getModel(mContext);
            device.os = DeviceUtil.getOs(mContext);
            device.width = com.tornerel.ads.exchange.common.device.ScreenHelper.getScreenWidth(mContext);
            device.height = DeviceInfo.getScreenHeight(mContext);
            device.deviceType = com.tornerel.ads.exchange.common.DeviceTypeProvider.getInstance().getDeviceType();
            device.connectionType = com.tornerel.ads.exchange.model.request.device.ConnectionHelper.getConnectionType(mContext);
            builder = builder.device(device);
            // Tall slots also accept video: a height of 250 or more sends a Video and a Banner
            // impression with the same size, oid and floor, so 300x250 gives two impressions while
            // 320x50 gives one banner impression.
            if (adSize.getHeight() >= 250) {
                ImpBuilder videoImp = new ImpBuilder();
                videoImp.oid = oid;
                videoImp.isAdmaster = 0;
                videoImp.bidFloor = bidFloor;
                Video video = new Video();
                video.w = adSize.getWidth();
                video.h = adSize.getHeight();
                builder.addImp(videoImp.build(video));
                ImpBuilder bannerImp = new ImpBuilder();
                bannerImp.oid = oid;
                bannerImp.isAdmaster = 0;
                bannerImp.bidFloor = bidFloor;
                Banner banner = new Banner();
                banner.w = adSize.getWidth();
                banner.h = adSize.getHeight();
                builder.addImp(bannerImp.build(banner));
            } else {
                ImpBuilder bannerImp = new ImpBuilder();
                bannerImp.oid = oid;
                bannerImp.isAdmaster = 0;
                bannerImp.bidFloor = bidFloor;
                Banner banner = new Banner();
                banner.w = adSize.getWidth();
                banner.h = adSize.getHeight();
                builder.addImp(bannerImp.build(banner));
            }
            builder.user(UserInfo.create(mContext));
            BidRequest bidRequest = builder.build();
            LogUtil.debug("BidRequestFactory", "the post body is " + bidRequest.toJson().toString());
            HttpClient.post(url, mapHead, bidRequest.toJson().toString(), new HttpClient.Callback() {

                @Override
                public void onSuccess(String message) {
                    try {
                        JSONObject res = new JSONObject(message);
                        LogUtil.debug("Dsp", "Banner Result: " + res);
                        // Only the single bid from getSeatBid().getBid() is used; any parse error
                        // or null along this chain falls to the catch below and is reported as an
                        // internal error.
                        Bid bid = BidResponse.parse(res)
                                .getSeatBid()
                                .getBid();
                        String adm = bid.adm;
                        String content = bid.content;
                        // A non-empty content field carries the markup to render, while its type
                        // is read from adm; empty content leads to the JSON path, which takes its
                        // payload out of adm.
                        if (!TextUtils.isEmpty(content)) {
                            String type = com.tornerel.ads.exchange.common.AdMarkup.getType(adm);
                            BannerRenderer renderer = null;
                            // Only the html and vast types get a renderer; any other type is
                            // reported as error code 204 without re-arming auto request.
                            if ("html".equals(type)) {
                                renderer = new HtmlBannerRenderer(activity);
                            } else if ("vast".equals(type)) {
                                renderer = new VastBannerRenderer(activity);
                            }

                            if (renderer != null) {
                                // Rendering is posted to the main looper because RenderRunnable
                                // replaces this layout's child views.
                                new Handler(Looper.getMainLooper()).post(
                                        new RenderRunnable(ExchangeBannerAd.this, renderer, content));
                            } else {
                                notifyAdFailedToLoad(com.tornerel.ads.exchange.common.AdErrors.fromCode(204));
                            }
                        } else {
                            if ("json".equals(com.tornerel.ads.exchange.common.AdMarkup.getType(adm))) {
                                String ms_resp = com.tornerel.ads.exchange.common.AdMarkup.getContent(adm);
                                if (!TextUtils.isEmpty(ms_resp)) {
                                    com.tornerel.ads.exchange.ms.MsResponse msResponse =
                                            com.tornerel.ads.exchange.ms.MsResponse.parse(ms_resp);
                                    msResponse.adUnitId = adUnitId;
                                    // JsonBannerRenderer takes its data from msResponse, so
                                    // RenderRunnable is given an empty markup string.
                                    final JsonBannerRenderer jsonBanner = new JsonBannerRenderer(activity, msResponse);
                                    new Handler(Looper.getMainLooper()).post(
                                            new RenderRunnable(ExchangeBannerAd.this, jsonBanner, ""));
                                } else {
                                    notifyAdFailedToLoad(ExchangeAdError.noFill("No Fill"));
                                }
                            } else {
                                notifyAdFailedToLoad(com.tornerel.ads.exchange.common.AdErrors.fromCode(204));
                                // Auto request is re-armed only when an ad has already loaded, so
                                // a banner that never loaded stops retrying after this failure.
                                if (loaded) {
                                    scheduleAutoRequest();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyAdFailedToLoad(ExchangeAdError.internalError("Parse Result Exception"));
                        if (loaded) {
                            scheduleAutoRequest();
                        }
                    }
                    // Cleared after any parse failure too, so request() can start again.
                    loading = false;
                }

                @Override
                public void onFail(int code) {
                    // Clearing loading here lets a later request() start; the HTTP code is mapped
                    // to an error through AdErrors.fromCode.
                    loading = false;
                    notifyAdFailedToLoad(com.tornerel.ads.exchange.common.AdErrors.fromCode(code));
                    if (loaded) {
                        scheduleAutoRequest();
                    }
                }
            });
        } catch (Exception | Error e) {
            // Error is caught as well as Exception, so a failure while collecting app or device
            // data still clears loading and reports an internal error instead of leaving request()
            // blocked.
            e.printStackTrace();
            loading = false;
            notifyAdFailedToLoad(ExchangeAdError.internalError("RequestImpl Exception"));
        }

    }

    /**
     * Delivers the error on the main thread through mainHandler; with no listener set, the error
     * is dropped, and destroy() discards any notification not yet delivered.
     */
    final void notifyAdFailedToLoad(final ExchangeAdError error) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(error);
                }
            });
        }
    }

    /**
     * Posts a check for 30 000 ms later. If the banner is visible, the check calls request(); if
     * hidden, it reposts itself, so the banner is checked every 30 seconds until it is shown or
     * destroy() clears mainHandler. request() still returns early while a load is in flight or
     * after destroy().
     */
    final void scheduleAutoRequest() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hidden) {
                    LogUtil.debug("ExchangeBannerAd", "Auto Request");
                    ExchangeBannerAd.this.request();
                } else {
                    LogUtil.debug("ExchangeBannerAd", "Auto Request Delay When Hidden");
                    scheduleAutoRequest();
                }

            }
        }, 30 * 1000);
    }

    /**
     * Sets destroyed before clearing mainHandler, so no queued auto request or notification runs
     * and any later request() returns at once; the child views are then removed and
     * WebViewHelper.release is called with this layout.
     */
    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
        }
        removeAllViews();

        WebViewHelper.release(this);
    }

    /**
     * Returns this layout itself, which show() uses as the popup's content view.
     */
    public View getAdView() {
        return this;
    }

    /**
     * Runs on the main thread: it wires the renderer's callbacks to this banner's flags and
     * listener, renders the markup and makes the result the banner's only child, sized in pixels
     * from adSize and centered.
     */
    static class RenderRunnable implements Runnable {
        final ExchangeBannerAd banner;
        final BannerRenderer renderer;
        final String markup;

        RenderRunnable(ExchangeBannerAd banner, BannerRenderer renderer, String markup) {
            this.banner = banner;
            this.renderer = renderer;
            this.markup = markup;
        }

        public void run() {
            // The listener is installed before render(), so callbacks fired during rendering
            // already reach the banner.
            renderer.setAdListener(new ExchangeAdListener() {

                public void onAdLoaded() {
                    banner.loaded = true;
                    if (banner.listener != null) {
                        banner.mainHandler.post(new AdLoadedRunnable(banner));
                    }

                }

                public void onAdShown() {
                    if (banner.listener != null) {
                        banner.mainHandler.post(new AdShownRunnable(banner));
                    }

                    banner.hidden = false;
                    // Each shown event starts a new 30-second auto-request timer.
                    banner.scheduleAutoRequest();
                }

                public void onAdClicked() {
                    if (banner.listener != null) {
                        banner.mainHandler.post(new AdClickedRunnable(banner));
                    }

                }

                public void onAdClosed() {
                    if (banner.listener != null) {
                        banner.mainHandler.post(new AdClosedRunnable(banner));
                    }

                    banner.hidden = true;
                }

                public void onAdFailedToLoad(ExchangeAdError e) {
                    banner.loaded = false;
                    banner.notifyAdFailedToLoad(e);
                }
            });
            View view = renderer.render(markup);
            // Removing the old children first makes the new ad replace the previous one instead of
            // stacking on it.
            banner.removeAllViews();
            // addView with a width and height gives the child FrameLayout.LayoutParams, which the
            // next line casts in order to set center gravity.
            banner.addView(view, DeviceUtil.dpToPx(banner.context, banner.adSize.getWidth()),
                    DeviceUtil.dpToPx(banner.context, banner.adSize.getHeight()));
            ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.CENTER;
        }
    }

    /**
     * This and the three runnables below read banner.listener when they run; they are posted only
     * after a non-null check on it.
     */
    static class AdLoadedRunnable implements Runnable {
        final ExchangeBannerAd banner;

        AdLoadedRunnable(ExchangeBannerAd banner) {
            this.banner = banner;
        }

        public void run() {
            banner.listener.onAdLoaded();
        }
    }

    static class AdClickedRunnable implements Runnable {
        final ExchangeBannerAd banner;

        AdClickedRunnable(ExchangeBannerAd banner) {
            this.banner = banner;
        }

        public void run() {
            banner.listener.onAdClicked();
        }
    }

    static class AdShownRunnable implements Runnable {
        final ExchangeBannerAd banner;

        AdShownRunnable(ExchangeBannerAd banner) {
            this.banner = banner;
        }

        public void run() {
            banner.listener.onAdShown();
        }
    }

    static class AdClosedRunnable implements Runnable {
        final ExchangeBannerAd banner;

        AdClosedRunnable(ExchangeBannerAd banner) {
            this.banner = banner;
        }

        public void run() {
            banner.listener.onAdClosed();
        }
    }
}
