/*
 * Loads and shows a rewarded video ad. load() builds a bid request from app, device and slot
 * details, posts it, and turns the response creative into a VastAd, either from a VAST URL or from
 * a JSON payload. A VastAd with a media URL is cached in VastAdCache under a key kept in vastUrl,
 * and the object is marked ready; every other outcome is reported as a load failure. show() needs
 * ready: it registers an internal listener with VastTracker under that key and starts
 * VastActivity, and the internal listener passes playback events on to the public listener. The
 * loading, ready, showing and destroyed flags decide whether repeated calls do anything.
 */
package com.tornerel.ads.exchange;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tornerel.ads.exchange.common.AdErrorMapper;
import com.tornerel.ads.exchange.common.CreativeUtils;
import com.tornerel.ads.exchange.common.ExchangeManager;
import com.tornerel.ads.exchange.common.network.NetworkInfo;
import com.tornerel.ads.exchange.http.HttpClient;
import com.tornerel.ads.exchange.protocol.request.AdRequestFactory;
import com.tornerel.ads.exchange.protocol.request.BidRequestFactory;
import com.tornerel.ads.exchange.protocol.request.ExchangeRequestConfig;
import com.tornerel.ads.exchange.protocol.request.info.RequestInfo;
import com.tornerel.ads.exchange.protocol.request.device.DeviceExtraInfo;
import com.tornerel.ads.exchange.protocol.request.device.DeviceInfo;
import com.tornerel.ads.exchange.protocol.request.imp.slot.AdSlotBuilder;
import com.tornerel.ads.exchange.protocol.request.imp.size.AdSizeBuilder;
import com.tornerel.ads.exchange.protocol.response.BidResponseParser;
import com.tornerel.ads.exchange.protocol.response.entity.AdResponse;
import com.tornerel.ads.exchange.util.DimensionUtils;
import com.tornerel.ads.exchange.util.ExchangeLog;
import com.tornerel.ads.exchange.inner.vast.VastActivity;
import com.tornerel.ads.exchange.inner.vast.VastAdCache;
import com.tornerel.ads.exchange.inner.vast.VastHelper;
import com.tornerel.ads.exchange.inner.vast.VastTracker;
import com.tornerel.ads.exchange.inner.vast.data.VastAd;
import com.tornerel.ads.exchange.inner.vast.data.VastParser;
import com.tornerel.ads.exchange.ms.AdInfo;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRewardedVideoAd {
  private final String TAG = "ExchangeRewardedVideoAd";

  private Context context;
  /**
   * Bound to the main looper in the constructor, so listener callbacks posted through it run on
   * the UI thread.
   */
  private Handler handler;
  private int orientation = Configuration.ORIENTATION_PORTRAIT;

  ExchangeRewardedVideoAdListener listener;

  /**
   * Set once a playable ad is cached, by onVideoCached or VideoCacheCallback; load() returns early
   * while it is true, and show() does nothing until it is.
   */
  boolean ready;
  /**
   * True from the start of a request until onVideoCached or notifyAdFailedToLoad clears it, so an
   * overlapping load() returns early.
   */
  boolean loading;
  private String adUnitId;
  private float bidFloor;

  /**
   * Only load() reads this flag.
   */
  private boolean destroyed;
  private boolean hasVastAd;
  /**
   * Cache key of the loaded ad: the VAST URL for a "vast" creative, or the JSON content string
   * itself for a "json" creative. show() uses it for both VastTracker and VastActivity.
   */
  private String vastUrl;
  /**
   * Set when show() launches the activity and cleared by the internal onAdClosed, so a second
   * show() during playback is ignored.
   */
  private boolean showing;
  /**
   * Created on the first show() and reused after that.
   */
  private ExchangeRewardedVideoAdListener internalListener;
  /**
   * AdInfo parsed from a JSON creative; show() hands it to VastActivity, and it is cleared when
   * the ad closes.
   */
  private AdInfo pendingMsAd;

  public ExchangeRewardedVideoAd(Context context) {
    this.context = context;
    handler = new Handler(Looper.getMainLooper());
  }

  public void setBidFloor(float bidFloor) {
    this.bidFloor = bidFloor;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  public void setListener(ExchangeRewardedVideoAdListener listener) {
    this.listener = listener;
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  /**
   * Does nothing while a load is running, after destroy(), or while an ad is already ready; the
   * result arrives later through the listener.
   */
  public void load() {
    if (loading || destroyed || ready) {
      return;
    }
    // Set before the request goes out, so calls made before the response arrives stop at the guard
    // above.
    loading = true;

    ExchangeLog.log(TAG, "loadAd");
    String url = ExchangeRequestConfig.getUrl();
    Map<String, String> headers = ExchangeRequestConfig.getHeaders();
    Context context = this.context;
    String tagId = DspMob.getTagId();
    String adUnitId = this.adUnitId;
    float bidFloor = this.bidFloor;
    // The request is built step by step: request info, then device info, then an ad slot with its
    // size, then app info. Each setter returns the builder for the next step.
    BidRequestFactory.BidRequestBuilder bidRequestBuilder = new BidRequestFactory.BidRequestBuilder();
    bidRequestBuilder.id = BidRequestFactory.generateId();
    RequestInfo.RequestInfoBuilder requestInfoBuilder = new RequestInfo.RequestInfoBuilder();
    requestInfoBuilder.tagId = tagId;
    requestInfoBuilder.userAgent = RequestInfo.getUserAgent(context);
    requestInfoBuilder.packageName = context.getPackageName();
    requestInfoBuilder.networkType = RequestInfo.getNetworkType(context);

    BidRequestFactory.BidRequestBuilder bidRequestBuilder1 = bidRequestBuilder.setRequestInfo(requestInfoBuilder);

    DeviceInfo.DeviceInfoBuilder deviceInfoBuilder = DeviceInfo.newBuilder();
    deviceInfoBuilder.screenWidth = DimensionUtils.getScreenWidth(context);
    deviceInfoBuilder.screenHeight = DimensionUtils.getScreenHeight(context);
    deviceInfoBuilder.density = DimensionUtils.getDensity(context);
    deviceInfoBuilder.networkType = NetworkInfo.getConnectionType(context);
    deviceInfoBuilder.deviceId = DeviceInfo.getDeviceId(context);
    deviceInfoBuilder.appId = ExchangeManager.getInstance().getAppId();
    deviceInfoBuilder.extraInfo = DeviceExtraInfo.getExtraInfo(context);

    BidRequestFactory.BidRequestBuilder bidRequestBuilder2 = bidRequestBuilder1.setDeviceInfo(deviceInfoBuilder);

    AdSlotBuilder adSlotBuilder = new AdSlotBuilder();
    adSlotBuilder.adUnitId = adUnitId;
    adSlotBuilder.adType = 1;
    adSlotBuilder.bidFloor = bidFloor;
    AdSizeBuilder sizeBuilder = new AdSizeBuilder();
    sizeBuilder.width = 320;
    sizeBuilder.height = 480;

    // The built request is serialized twice, once for the log line and once as the POST body.
    BidRequestFactory build = bidRequestBuilder2.setAdSlot(adSlotBuilder.setSize(sizeBuilder)).setAppInfo(AdRequestFactory.getAppInfo(context)).build();
    ExchangeLog.log("BidRequestFactory", "video request info is  " + build.toJson().toString());
    HttpClient.post(url, headers, build.toJson().toString(), new HttpClient.HttpCallback() {
      @Override
      public void onSuccess(String s) {
        String creative = null;
        String url = null;
        try {
          // A malformed body throws JSONException, which the catch below reports as no fill.
          AdResponse adResponse = BidResponseParser.parse(new JSONObject(s)).build().build();
          creative = adResponse.creative;
          url = adResponse.url;
          // The creative type picks the branch: "vast" reads the ad from adResponse.url, "json"
          // reads it from the creative content, and any other type is reported as no fill.
          String type = CreativeUtils.getType(creative);
          if ("vast".equals(type)) {
            if (!TextUtils.isEmpty(url)) {
              // The cache is looked up by URL first, so a URL seen before is not parsed again. On
              // a miss, VastParser parses it from that URL.
              VastAd vastAd1 = VastAdCache.getInstance().get(url);
              if (vastAd1 == null) {
                VastParser vastParser = new VastParser(url, context);
                VastAd parse = vastParser.parse(url, new ArrayList());
                vastAd1 = parse;
              }
              // Ready is set only for a VastAd with a media URL; one without fails below.
              if (vastAd1 != null && !TextUtils.isEmpty(vastAd1.mediaUrl)) {
                // Stored again under the URL, which becomes vastUrl, the same key show() later
                // passes to VastActivity.
                VastAdCache.getInstance().put(url, vastAd1);
                onVideoCached();
                hasVastAd = true;
                vastUrl = url;
              }

              VastAd vastAd = vastAd1;
              // Exactly one outcome happens per response: the ready path above runs, or one of
              // these two failures is reported.
              if (vastAd == null) {
                notifyAdFailedToLoad(ExchangeAdError.internalError("VAST is Null"));
              } else if (TextUtils.isEmpty(vastAd.mediaUrl)) {
                notifyAdFailedToLoad(ExchangeAdError.internalError("VAST Media File is not video"));
              }
            } else {
              // A "vast" creative with an empty URL counts as no fill.
              notifyAdFailedToLoad(ExchangeAdError.noFill("No Fill"));
            }
          } else if ("json".equals(type)) {
            String content = CreativeUtils.getContent(creative);
            if (!TextUtils.isEmpty(content)) {
              // The content is parsed into AdInfo, tagged with this object's ad unit id and
              // converted to a VastAd. In this branch the cache key, and so vastUrl, is the JSON
              // text rather than a URL.
              pendingMsAd = AdInfo.parse(content);
              pendingMsAd.adUnitId = ExchangeRewardedVideoAd.this.adUnitId;
              VastAd vastAd = VastHelper.Converter.convert(pendingMsAd);
              if (vastAd != null && !TextUtils.isEmpty(vastAd.mediaUrl)) {
                VastAdCache.getInstance().put(content, vastAd);
                onVideoCached();
                hasVastAd = true;
                vastUrl = content;
              }

              if (vastAd == null) {
                notifyAdFailedToLoad(ExchangeAdError.internalError("VAST is Null"));
              } else if (TextUtils.isEmpty(vastAd.mediaUrl)) {
                notifyAdFailedToLoad(ExchangeAdError.internalError("VAST Media File is not video"));
              }
            } else {
              notifyAdFailedToLoad(ExchangeAdError.noFill("No Fill"));
            }

          } else {
            notifyAdFailedToLoad(ExchangeAdError.noFill("No Fill"));
          }
        } catch (JSONException e) {
          // Only JSON errors are caught here, and they are reported as no fill.
          e.printStackTrace();
          notifyAdFailedToLoad(ExchangeAdError.noFill("No Fill"));
        }
      }

      @Override
      public void onFail(int i) {
        loading = false;
        // AdErrorMapper turns HttpClient's numeric failure code into an ExchangeAdError.
        notifyAdFailedToLoad(AdErrorMapper.map(i));
      }
    });
  }

  /**
   * Ignored while a previous show is still open or before a load has succeeded. ready is not
   * cleared here.
   */
  public void show() {
    if (showing) {
      return;
    }

    if (ready) {
      showing = true;
      if (internalListener == null) {
        // The two load callbacks do nothing here, because this class reports load results itself.
        // The playback callbacks are re-posted to the public listener on the main thread.
        internalListener = new ExchangeRewardedVideoAdListener() {
          @Override
          public void onAdLoaded() {

          }

          @Override
          public void onAdFailedToLoad(ExchangeAdError error) {

          }

          @Override
          public void onAdShown() {
            if (listener != null) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  listener.onAdShown();
                }
              });
            }
          }

          @Override
          public void onAdClicked() {
            if (listener != null) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  listener.onAdClicked();
                }
              });
            }
          }

          @Override
          public void onAdClosed() {
            // Clearing showing lets show() run again, and dropping pendingMsAd keeps a later show
            // from reusing this AdInfo.
            showing = false;
            pendingMsAd = null;
            if (listener != null) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  listener.onAdClosed();
                }
              });
            }
          }

          @Override
          public void onVideoStart() {
            if (listener != null) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  listener.onVideoStart();
                }
              });
            }
          }

          @Override
          public void onVideoCompleted() {
            if (listener != null) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  listener.onVideoCompleted();
                }
              });
            }
          }

          @Override
          public void onRewarded(RewardItem item) {
            if (listener != null) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  listener.onRewarded(item);
                }
              });
            }
          }
        };
      }

      ExchangeLog.log(TAG, "start VastActivity");
      // Registered under the same key that VastActivity is started with below.
      VastTracker.getInstance().register(vastUrl, internalListener);
      // Only the JSON branch of load() sets pendingMsAd, so VAST-URL ads start without it.
      if (pendingMsAd != null) {
        VastActivity.setMsAd(pendingMsAd);
      }
      VastActivity.start(context, vastUrl, hasVastAd);
    }
  }

  public boolean isReady() {
    return ready;
  }

  /**
   * Package-private so VideoCacheCallback can call it. The event is dropped if no listener is set.
   */
  final void notifyAdLoaded() {
    if (listener != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          listener.onAdLoaded();
        }
      });
    }
  }

  /**
   * Clears loading before posting, so a failed load can be retried even when no listener is
   * attached.
   */
  final void notifyAdFailedToLoad(final ExchangeAdError error) {
    loading = false;
    if (listener != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          listener.onAdFailedToLoad(error);
        }
      });
    }
  }

  /**
   * ready is set before the callback is posted, so isReady() already returns true when onAdLoaded
   * runs.
   */
  private void onVideoCached() {
    ready = true;
    notifyAdLoaded();
    loading = false;
  }

  /**
   * Only sets the flag that load() checks; a request already sent still completes and reports
   * through the listener.
   */
  public void destroy() {
    destroyed = true;
  }
}
