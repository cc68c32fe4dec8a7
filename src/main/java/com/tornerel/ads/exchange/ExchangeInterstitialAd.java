/*
 * Wraps three interstitial loaders, for HTML, VAST and a JSON-described image or video creative,
 * behind one request, show and destroy interface. request() sends one bid request as an HTTP POST,
 * reads the winning bid's creative type and builds the matching loader, which reports load results
 * to the shared listener. requestOld() instead drives an HTML or VAST loader with a GET. show()
 * launches the activity for the first non-null loader in the order HTML, VAST, JSON, so each
 * response path clears the loaders ahead of its own. The listener and ad unit id need to be set
 * before requesting, because the callbacks call the listener directly.
 */
package com.tornerel.ads.exchange;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.ads.exchange.bid.request.AdRequestFactory;
import com.tornerel.ads.exchange.bid.request.ExchangeRequestConfig;
import com.tornerel.ads.exchange.bid.response.BidResponseParser;
import com.tornerel.ads.exchange.bid.response.model.AdResponse;
import com.tornerel.ads.exchange.http.HttpClient;
import com.tornerel.ads.exchange.inner.ListenerRegistry;
import com.tornerel.ads.exchange.inner.OrientationType;
import com.tornerel.ads.exchange.inner.interstitial.html.HtmlInterstitialAd;
import com.tornerel.ads.exchange.inner.interstitial.html.HtmlInterstitialAd$6;
import com.tornerel.ads.exchange.inner.interstitial.html.InterstitialActivity;
import com.tornerel.ads.exchange.inner.interstitial.ms.MsInterstitialActivity;
import com.tornerel.ads.exchange.inner.interstitial.ms.MsInterstitialAd;
import com.tornerel.ads.exchange.inner.interstitial.ms.MsInterstitialAd$1;
import com.tornerel.ads.exchange.inner.interstitial.vast.VastInterstitialAd;
import com.tornerel.ads.exchange.inner.interstitial.vast.VastInterstitialAd$1;
import com.tornerel.ads.exchange.inner.interstitial.vast.VastInterstitialAd$7;
import com.tornerel.ads.exchange.inner.interstitial.vast.VastInterstitialAd$8;
import com.tornerel.ads.exchange.inner.vast.VastActivity;
import com.tornerel.ads.exchange.inner.vast.VastAdCache;
import com.tornerel.ads.exchange.inner.vast.VastListenerRegistry;
import com.tornerel.ads.exchange.inner.vast.convert.MsVastConverter;
import com.tornerel.ads.exchange.inner.vast.download.VastDownloader;
import com.tornerel.ads.exchange.inner.vast.model.VastAd;
import com.tornerel.ads.exchange.inner.vast.model.VastParser;
import com.tornerel.ads.exchange.log.ExchangeLog;
import com.tornerel.ads.exchange.ms.MsAdInfo;
import com.tornerel.ads.exchange.util.AdErrorMapper;
import com.tornerel.ads.exchange.util.CreativeUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExchangeInterstitialAd {
    private final String TAG = "ExchangeInterstitialAd";

    /**
     * Application context, so the instance keeps no reference to the Activity or other context
     * passed in.
     */
    private Context context;
    /**
     * Floor sent with each bid request; 0.05 unless setBidFloor changes it. requestOld copies it
     * only into a loader it creates, so later changes do not reach an existing loader.
     */
    private float bidFloor;
    private String adUnitId;
    private ExchangeAdListener listener;
    /**
     * Picks the loader requestOld uses: VAST when true, HTML when false, which is the initial
     * value.
     */
    private boolean useVast = false;

    private VastInterstitialAd vastAd;
    private HtmlInterstitialAd htmlAd;
    private MsInterstitialAd msAd;

    /**
     * Set by request() and cleared once a response or failure has been handled; only request()
     * reads it, so a direct call to requestWithPost() bypasses the guard.
     */
    private boolean requesting;

    public ExchangeInterstitialAd(Context context) {
        this.context = context.getApplicationContext();
        this.bidFloor = 0.05f;
    }

    public void setBidFloor(float bidFloor) {
        this.bidFloor = bidFloor;
    }

    /**
     * The failure paths below call this listener without a null check, so it must be set before a
     * request completes.
     */
    public void setListener(ExchangeAdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Any of the html, VAST and ms loaders holding a ready ad counts.
     */
    public boolean isReady() {
        // destroyed is not consulted, so a destroyed loader that was ready still counts.
        return (htmlAd != null && htmlAd.ready) || (vastAd != null && vastAd.ready) || (msAd != null && msAd.ready);
    }

    /**
     * Lazily creates the loader for the chosen format, copying floor and listener only at
     * creation. It then issues a GET unless that loader is already requesting, destroyed or
     * holding a ready ad, and the response goes to the loader's own callback; this class's
     * requesting flag is not touched.
     */
    public void requestOld() {
        if (useVast) {
            if (vastAd == null) {
                vastAd = new VastInterstitialAd(context);
                vastAd.bidFloor = bidFloor;
                vastAd.listener = listener;
            }
            if (!vastAd.requesting && !vastAd.destroyed && !vastAd.ready) {
                vastAd.requesting = true;
                vastAd.ready = false;
                try {
                    String url = ExchangeRequestConfig.buildRequestUrl(vastAd.context, vastAd.bidFloor);
                    ExchangeLog.debug("VastInterstitialAd", "request is " + url);
                    HttpClient.get(url, ExchangeRequestConfig.getUserAgent(), new VastInterstitialAd$7(vastAd));
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    vastAd.notifyLoadFailed(ExchangeAdError.internalError("RequestImpl Exception"));
                }
            }
        } else {
            if (htmlAd == null) {
                htmlAd = new HtmlInterstitialAd(context);
                htmlAd.bidFloor = bidFloor;
                htmlAd.listener = listener;
            }
            if (!htmlAd.requesting && !htmlAd.ready && !htmlAd.destroyed) {
                htmlAd.requesting = true;
                htmlAd.ready = false;
                try {
                    String url = ExchangeRequestConfig.buildRequestUrl(htmlAd.context, htmlAd.bidFloor);
                    ExchangeLog.debug("HtmlInterstitialAd", "request is " + url);
                    HttpClient.get(url, ExchangeRequestConfig.getUserAgent(), new HtmlInterstitialAd$6(htmlAd));
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    htmlAd.notifyLoadFailed(ExchangeAdError.internalError("RequestImpl Exception"));
                }
            }
        }
    }

    /**
     * Drops the call while a POST is outstanding; two calls in a row send one request.
     */
    public void request() {
        if (requesting) {
            return;
        }
        requesting = true;
        requestWithPost();
    }

    public void requestWithPost() {
        // The body carries the tag id, ad unit id and floor; the callback then receives either the
        // response text or an error code.
        HttpClient.post(ExchangeRequestConfig.getRequestUrl(), ExchangeRequestConfig.getUserAgent(),
                AdRequestFactory.createRequestBody(context, DspMob.getTagId(), adUnitId, bidFloor),
                new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // Only the bid reached through the seat bid is used; malformed JSON or
                            // a missing part throws and lands in the catch below as an internal
                            // error.
                            AdResponse response = BidResponseParser.parse(new JSONObject(result)).getSeatBid().getBid();
                            String content = response.content;
                            String type = CreativeUtils.getCreativeType(response.creative);
                            // Each response builds a fresh loader for its creative type; the
                            // previous loader of that type is dropped without being destroyed, and
                            // so are those that show() would pick before it.
                            if ("html".equals(type)) {
                                // vastAd and msAd are left in place; show() checks htmlAd first,
                                // so they are not shown while this loader exists.
                                htmlAd = new HtmlInterstitialAd(context);
                                htmlAd.listener = listener;
                                htmlAd.load(content);
                            } else if ("vast".equals(type)) {
                                // Cleared so show() falls through to this VAST loader; msAd is
                                // left, but show() checks VAST before it.
                                htmlAd = null;
                                vastAd = new VastInterstitialAd(context);
                                vastAd.listener = listener;
                                VastInterstitialAd vast = vastAd;
                                vast.vastXml = content;
                                // reuse a cached parse of the same VAST document if there is one
                                VastAd parsed = VastAdCache.getInstance().get(content);
                                // A document that does not parse fails the load like one with no
                                // media URL.
                                if (parsed == null) {
                                    parsed = new VastParser(content, vast.context).parse(content, new ArrayList<>());
                                }
                                if (parsed != null && !TextUtils.isEmpty(parsed.mediaUrl)) {
                                    // Caching the parse, keyed by the XML text, lets a later
                                    // response with the same document skip parsing; the media
                                    // download then continues the load through the loader's
                                    // callback.
                                    VastAdCache.getInstance().put(content, parsed);
                                    VastDownloader.download(vast.context, parsed.mediaUrl, new VastInterstitialAd$8(vast));
                                } else {
                                    vast.requesting = false;
                                    vast.ready = false;
                                    vast.notifyLoadFailed(ExchangeAdError.internalError("VAST is Null"));
                                }
                            } else if ("json".equals(type)) {
                                // Both earlier loaders are cleared so show() reaches msAd, and
                                // they are cleared even when the JSON turns out empty.
                                String jsonStr = CreativeUtils.getJsonContent(response.creative);
                                htmlAd = null;
                                vastAd = null;
                                // An empty JSON creative is no fill.
                                if (!TextUtils.isEmpty(jsonStr)) {
                                    msAd = new MsInterstitialAd(context);
                                    msAd.adUnitId = adUnitId;
                                    msAd.listener = listener;
                                    MsInterstitialAd ms = msAd;
                                    MsAdInfo info = MsAdInfo.parse(jsonStr);
                                    if (info != null) {
                                        info.adUnitId = ms.adUnitId;
                                        ms.json = jsonStr;
                                        ms.adInfo = info;
                                        // 1: image, 2: video
                                        if (info.creativeType == 1) {
                                            // An image needs no download, so the load completes at
                                            // once.
                                            ms.ready = true;
                                            ms.notifyLoaded();
                                        } else if (info.creativeType == 2) {
                                            // A video is accepted only if converting the ad info
                                            // yields a VastAd with a media URL; an empty mediaUrl
                                            // fails the load as "Response not Image or Video".
                                            VastAd video = MsVastConverter.convert(ms.adInfo);
                                            if (video != null && !TextUtils.isEmpty(video.mediaUrl)) {
                                                ms.ready = true;
                                                ms.notifyLoaded();
                                            } else {
                                                ms.notifyLoadFailed(ExchangeAdError.invalidRequest("Response not Image or Video"));
                                            }
                                        } else {
                                            ms.notifyLoadFailed(ExchangeAdError.invalidRequest("Response not Image or Video"));
                                        }
                                    } else {
                                        ms.notifyLoadFailed(ExchangeAdError.invalidRequest("Error response"));
                                    }
                                } else {
                                    // Reported straight to the listener, and msAd keeps whatever
                                    // loader an earlier response left.
                                    listener.onAdFailedToLoad(ExchangeAdError.noFill("No Fill"));
                                }
                            } else {
                                // An unrecognized creative type is reported the same way as an
                                // HTTP 204, i.e. no fill. requesting is cleared first, so the
                                // listener may call request() again.
                                requesting = false;
                                listener.onAdFailedToLoad(AdErrorMapper.fromCode(204));
                            }
                        } catch (Exception | Error ex) {
                            // Any exception or Error from parsing, from building a loader or from
                            // a listener called inside the try ends here.
                            ex.printStackTrace();
                            requesting = false;
                            listener.onAdFailedToLoad(ExchangeAdError.internalError("Parse Http Result Exception"));
                        }
                        // Runs after every branch and after the catch, so the guard is released as
                        // soon as the response is dispatched, even while a VAST media download is
                        // still running.
                        requesting = false;
                    }

                    @Override
                    public void onFail(int i) {
                        // i is mapped by AdErrorMapper, the same mapping the unknown-type branch
                        // uses with 204.
                        requesting = false;
                        listener.onAdFailedToLoad(AdErrorMapper.fromCode(i));
                    }
                });
    }

    /**
     * Only one loader is considered: a non-null htmlAd that is not ready keeps a ready VAST or
     * JSON loader from showing.
     */
    public void show() {
        if (htmlAd != null) {
            if (htmlAd.ready) {
                // The HTML path keeps no shown flag, so each call while ready starts the activity
                // again.
                InterstitialActivity.start(htmlAd.context, htmlAd.htmlContent, OrientationType.UNDEFINED);
            }
        } else if (vastAd != null) {
            if (!vastAd.shown && vastAd.ready) {
                // Marked shown before launch, so a second call does not start a second activity
                // for this loader.
                vastAd.shown = true;
                if (vastAd.vastListener == null) {
                    vastAd.vastListener = new VastInterstitialAd$1(vastAd);
                }
                // Registering under the VAST XML lets the activity started with the same XML find
                // this listener.
                VastListenerRegistry.getInstance().register(vastAd.vastXml, vastAd.vastListener);
                VastActivity.start(vastAd.context, vastAd.vastXml, true);
            }
        } else if (msAd != null && !msAd.shown && msAd.ready) {
            msAd.shown = true;
            if (msAd.innerListener == null) {
                msAd.innerListener = new MsInterstitialAd$1(msAd);
            }
            ListenerRegistry registry = ListenerRegistry.getInstance();
            String key = msAd.json;
            ExchangeAdListener adListener = msAd.innerListener;
            // The activity is started with the same JSON string that keys the listener here.
            registry.listeners.put(key, adListener);
            MsInterstitialActivity.start(msAd.context, msAd.json);
        }
    }

    /**
     * Only flags are set and the references stay; isReady() and show() do not read destroyed, and
     * request() builds new loaders regardless. requestOld() does skip a destroyed loader, since it
     * reuses the existing one.
     */
    public void destroy() {
        if (htmlAd != null) {
            htmlAd.destroyed = true;
        }
        if (vastAd != null) {
            vastAd.destroyed = true;
        }
        if (msAd != null) {
            msAd.destroyed = true;
        }
    }
}
