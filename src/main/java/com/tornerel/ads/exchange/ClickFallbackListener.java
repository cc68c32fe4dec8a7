/*
 * Logs the result of opening an ad's fallback click URL and takes no further action. It keeps the
 * ad data it was built with, but neither callback reads it, so success and failure differ only in
 * the debug message.
 */
package com.tornerel.ads.exchange;

import android.support.annotation.NonNull;

import com.tornerel.ads.exchange.inner.webview.UrlHandler;
import com.tornerel.ads.exchange.inner.webview.UrlHandlingResult;
import com.tornerel.ads.exchange.log.ExchangeLog;

/**
 * Listener for the second, fallback click attempt, so a failure here ends the click without
 * another retry from this class.
 */
class ClickFallbackListener implements UrlHandler.UrlHandlerListener {
    final ExchangeNativeAd.Data data;

    ClickFallbackListener(ExchangeNativeAd.Data data) {
        this.data = data;
    }
    @Override
    public void urlHandlingSucceeded(@NonNull String uri, @NonNull UrlHandlingResult result) {
        ExchangeLog.debug("ExchangeNativeAd","clickFallback urlHandlingSucceeded");
    }

    @Override
    public void urlHandlingFailed(@NonNull String url, @NonNull UrlHandlingResult result) {
        ExchangeLog.debug("ExchangeNativeAd","clickFallback urlHandlingFailed");
    }
}
