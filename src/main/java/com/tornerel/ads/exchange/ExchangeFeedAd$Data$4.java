/*
 * Result callback for a UrlHandler click: success is only logged, while failure is logged and
 * data.clickUrl is then handed back to the same stored urlHandler, using the context reached
 * through data.this$0, as a second attempt.
 */
package com.tornerel.ads.exchange;

import android.support.annotation.NonNull;

import com.tornerel.ads.exchange.inner.webview.UrlAction;
import com.tornerel.ads.exchange.inner.webview.UrlHandler;
import com.tornerel.ads.exchange.util.LogUtil;

class ExchangeFeedAd$Data$4 implements UrlHandler.ResultActions {
	final ExchangeFeedAd.Data data;
	final UrlHandler urlHandler;

	ExchangeFeedAd$Data$4(ExchangeFeedAd.Data data, UrlHandler urlHandler) {
		this.data = data;
		this.urlHandler = urlHandler;
	}

	public void urlHandlingSucceeded(@NonNull String url,
			@NonNull UrlAction summary) {
		LogUtil.debug("ExchangeFeedAd", "click urlHandlingSucceeded");
	}

	public void urlHandlingFailed(@NonNull String url,
			@NonNull UrlAction summary) {
		LogUtil.debug("ExchangeFeedAd", "click urlHandlingFailed");
		this.urlHandler.handleUrl(this.data.this$0.context, this.data.clickUrl);
	}
}
