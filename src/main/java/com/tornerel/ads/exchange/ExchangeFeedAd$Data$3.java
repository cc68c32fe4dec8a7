/*
 * Result callback for a UrlHandler that only logs whether handling the URL succeeded or failed,
 * under clickFallback messages; neither outcome starts any further action or reads the stored
 * Data.
 */
package com.tornerel.ads.exchange;

import android.support.annotation.NonNull;

import com.tornerel.ads.exchange.inner.webview.UrlAction;
import com.tornerel.ads.exchange.inner.webview.UrlHandler;
import com.tornerel.ads.exchange.util.LogUtil;

class ExchangeFeedAd$Data$3 implements UrlHandler.ResultActions {
	final ExchangeFeedAd.Data data;

	ExchangeFeedAd$Data$3(ExchangeFeedAd.Data data) {
		this.data = data;
	}

	public void urlHandlingSucceeded(@NonNull String url,
			@NonNull UrlAction summary) {
		LogUtil.debug("ExchangeFeedAd", "clickFallback urlHandlingSucceeded");
	}

	public void urlHandlingFailed(@NonNull String url,
			@NonNull UrlAction summary) {
		LogUtil.debug("ExchangeFeedAd", "clickFallback urlHandlingFailed");
	}
}
