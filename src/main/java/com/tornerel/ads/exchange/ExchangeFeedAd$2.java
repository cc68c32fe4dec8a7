/*
 * Runnable that delivers one loaded FeedAdData to the feed ad's listener, wrapped in a new
 * one-element ArrayList because onAdLoaded takes a list.
 */
package com.tornerel.ads.exchange;

import java.util.ArrayList;

class ExchangeFeedAd$2 implements Runnable {
	final ExchangeFeedAd feedAd;
	final ExchangeFeedAd.FeedAdData feedAdData;

	ExchangeFeedAd$2(ExchangeFeedAd feedAd, ExchangeFeedAd.FeedAdData feedAdData) {
		this.feedAd = feedAd;
		this.feedAdData = feedAdData;
	}

	public void run() {
		ArrayList adData = new ArrayList();
		adData.add(this.feedAdData);
		this.feedAd.listener.onAdLoaded(adData);
	}
}
