/*
 * Handles the HTTP result of an ExchangeFeedAd bid request. On success it parses the response and
 * takes the bid from getSeatBid().getBid(). It builds an ExchangeFeedAd.Data from the bid's
 * content through parseData, or, when content is empty and adm is of json type, from adm's payload
 * through access$3800. A built Data goes to access$3600 and each error goes to access$3700 as an
 * ExchangeAdError, and every outcome handled here, like onFail, also calls access$3300.
 */
package com.tornerel.ads.exchange;

import android.text.TextUtils;

import com.tornerel.ads.exchange.common.AdErrors;
import com.tornerel.ads.exchange.common.AdMarkup;
import com.tornerel.ads.exchange.model.response.BidResponse;
import com.tornerel.ads.exchange.model.response.bid.Bid;
import com.tornerel.ads.exchange.net.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

class ExchangeFeedAd$1 implements HttpClient.Callback {
   final ExchangeFeedAd feedAd;

   ExchangeFeedAd$1(ExchangeFeedAd feedAd) {
      this.feedAd = feedAd;
   }

   public void onSuccess(String message) {
      try {
         JSONObject res = new JSONObject(message);
         Bid bid = BidResponse.parse(res).getSeatBid().getBid();
         String content = bid.content;
         ExchangeFeedAd.Data data;
         // Content takes priority, and adm is not read when it is present; parseData returning
         // null counts as no fill.
         if(!TextUtils.isEmpty(content)) {
            data = this.feedAd.parseData(content);
            if(data != null) {
               ExchangeFeedAd.access$3600(this.feedAd, data);
               ExchangeFeedAd.access$3300(this.feedAd);
            } else {
               ExchangeFeedAd.access$3700(this.feedAd, ExchangeAdError.noFill("No Fill"));
               ExchangeFeedAd.access$3300(this.feedAd);
            }
         } else {
            String adm = bid.adm;
            // Without content, only a json-type adm with a non-empty payload yields data; an empty
            // payload or any other type is reported as no fill.
            if("json".equals(AdMarkup.getType(adm))) {
               String ms_resp = AdMarkup.getContent(adm);
               if(!TextUtils.isEmpty(ms_resp)) {
                  data = ExchangeFeedAd.access$3800(this.feedAd, ms_resp);
                  ExchangeFeedAd.access$3600(this.feedAd, data);
                  ExchangeFeedAd.access$3300(this.feedAd);
               } else {
                  ExchangeFeedAd.access$3700(this.feedAd, ExchangeAdError.noFill("No Fill"));
                  ExchangeFeedAd.access$3300(this.feedAd);
               }
            } else {
               ExchangeFeedAd.access$3700(this.feedAd, ExchangeAdError.noFill("No Fill"));
               ExchangeFeedAd.access$3300(this.feedAd);
            }
         }
      } catch (JSONException e) {
         // Malformed JSON is reported as a no-fill error with the message Response Error rather
         // than as an internal error.
         e.printStackTrace();
         ExchangeFeedAd.access$3700(this.feedAd, ExchangeAdError.noFill("Response Error"));
         ExchangeFeedAd.access$3300(this.feedAd);
      }

   }

   /**
    * Unlike the success paths, access$3300 is called before the error is passed on; the HTTP code
    * is mapped through AdErrors.fromCode.
    */
   public void onFail(int code) {
      ExchangeFeedAd.access$3300(this.feedAd);
      ExchangeFeedAd.access$3700(this.feedAd, AdErrors.fromCode(code));
   }
}
