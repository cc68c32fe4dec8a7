/*
 * Turns an HTTP bid response into a native ad result, or into an error, for the ExchangeNativeAd
 * that made the request. A winning bid with a notice URL is resolved through the ad's requestData;
 * otherwise the inline creative is used, and only a json-typed creative with non-empty content is
 * parsed. Every path calls notifyAdLoaded or notifyAdFailed, and also finishLoading.
 */
package com.tornerel.ads.exchange;

import android.text.TextUtils;

import com.tornerel.ads.exchange.net.HttpClient;
import com.tornerel.ads.exchange.rtb.response.BidResponseParser;
import com.tornerel.ads.exchange.rtb.response.model.AdResponse;
import com.tornerel.ads.exchange.util.AdErrorMapper;
import com.tornerel.ads.exchange.util.CreativeUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ExchangeNativeAdHttpCallback implements HttpClient.HttpCallback {
    private final ExchangeNativeAd ad;

    ExchangeNativeAdHttpCallback(ExchangeNativeAd ad) {
        this.ad = ad;
    }

    @Override
    public void onSuccess(String totalResult) {
        try {
            JSONObject object = new JSONObject(totalResult);
            // The JSON is parsed into a bid response and the single bid is taken from its seat
            // bid; malformed JSON ends in the JSONException handler below.
            AdResponse response = BidResponseParser.parse(object).getSeatBid().getBid();
            final String nurl = response.nurl;
            // A non-empty nurl takes priority over any inline content, which is then ignored.
            if (!TextUtils.isEmpty(nurl)) {
                final ExchangeNativeAd.Data data = ad.requestData(nurl);
                if (data != null) {
                    ad.notifyAdLoaded(data);
                    ad.finishLoading();
                    return;
                }
                // requestData returned null for the notice URL, which is reported as no fill.
                ad.notifyAdFailed(ExchangeAdError.noFill("No Fill"));
                ad.finishLoading();
                return;
            }
            String content = response.content;
            String type = CreativeUtils.getType(content);
            // A creative type other than json is no fill.
            if ("json".equals(type)) {
                // The content is unwrapped from the creative; if unwrapping yields an empty
                // string, that is reported as no fill.
                String realContent = CreativeUtils.getContent(content);
                if (!TextUtils.isEmpty(realContent)) {
                    // parseData's result goes straight to notifyAdLoaded, with no null check on
                    // this path.
                    final ExchangeNativeAd.Data data = ad.parseData(realContent);
                    ad.notifyAdLoaded(data);
                    ad.finishLoading();
                } else {
                    ad.notifyAdFailed(ExchangeAdError.noFill("No Fill"));
                    ad.finishLoading();
                }
            } else {
                ad.notifyAdFailed(ExchangeAdError.noFill("No Fill"));
                ad.finishLoading();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ad.notifyAdFailed(ExchangeAdError.noFill("Response Error"));
            ad.finishLoading();
            return;
        }
    }

    @Override
    public void onFail(int status) {
        ad.finishLoading();
        // The HTTP status is turned into an ad error by AdErrorMapper; loading is finished before
        // the failure is reported.
        ad.notifyAdFailed(AdErrorMapper.fromStatus(status));
    }
}
