/*
 * Listens for the outcome of opening an ad's primary click URL. Success is only logged. On failure
 * it makes a second attempt with the ad's fallback click URL, using the same handler and the
 * context taken from the ad data.
 */
package com.tornerel.ads.exchange;

import android.support.annotation.NonNull;

import com.tornerel.ads.exchange.inner.webview.UrlHandler;
import com.tornerel.ads.exchange.inner.webview.UrlHandlingResult;
import com.tornerel.ads.exchange.log.ExchangeLog;

/**
 * Holds the handler that made the first attempt so a failure can retry through it.
 */
class ClickListener implements UrlHandler.UrlHandlerListener {
    final UrlHandler urlHandler;
    final ExchangeNativeAd.Data data;

    ClickListener(ExchangeNativeAd.Data data, UrlHandler urlHandler) {
        this.data = data;
        this.urlHandler = urlHandler;
    }

    @Override
    public void urlHandlingSucceeded(@NonNull String uri, @NonNull UrlHandlingResult result) {
        ExchangeLog.debug("ExchangeNativeAd", "click urlHandlingSucceeded");
    }

    @Override
    public void urlHandlingFailed(@NonNull String url, @NonNull UrlHandlingResult result) {
        ExchangeLog.debug("ExchangeNativeAd", "click urlHandlingFailed");
        // Retries with clickFallbackUrl using the ad's own context, so the data passed in must
        // carry both the ad and the fallback URL by the time a failure is reported.
        this.urlHandler.handleUrl(this.data.ad.context,this.data.clickFallbackUrl);
    }
}
