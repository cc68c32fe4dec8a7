/*
 * Passes a video download result to ad: on success it marks it ready and announces the load, on
 * failure it reports an internal error, and either way it clears loading.
 */
package com.tornerel.ads.exchange;

import com.tornerel.ads.exchange.util.ExchangeLog;
import com.tornerel.ads.exchange.inner.vast.download.VastDownloader;

class VideoCacheCallback implements VastDownloader.DownloadCallback{

    @Override
    public void onComplete(boolean isVideoSuccess) {
        if (isVideoSuccess) {
            ExchangeLog.log("ExchangeRewardedVideoAd", "cache Video success");

            //Video缓存成功
            ad.ready = true;
            ad.notifyAdLoaded();
        } else {
            ExchangeLog.log("ExchangeRewardedVideoAd", "cache Video fail");
            ad.ready = false;
            ad.notifyAdFailedToLoad(ExchangeAdError.internalError("Video Download Failed"));
        }

        ad.loading = false;

    }

    /**
     * Must be assigned before onComplete runs, since onComplete dereferences it without a check.
     */
    ExchangeRewardedVideoAd ad;
}
