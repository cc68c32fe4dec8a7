/*
 * Callback for feed ad loads: the list of ad data, or a load error.
 */
package com.tornerel.ads.exchange;

import java.util.List;

/**
 * 信息流广告的回调
 */
public interface FeedAdListener {

    void onAdLoaded(List<ExchangeFeedAd.FeedAdData> datas);

    void onAdFailedToLoad(ExchangeAdError error);

}
