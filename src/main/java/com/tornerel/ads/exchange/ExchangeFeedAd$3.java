/*
 * Runnable that passes its stored ExchangeAdError to the feed ad listener's onAdFailedToLoad when
 * run.
 */
package com.tornerel.ads.exchange;

class ExchangeFeedAd$3 implements Runnable {
	final ExchangeFeedAd feedAd;
	final ExchangeAdError error;

	ExchangeFeedAd$3(ExchangeFeedAd feedAd, ExchangeAdError error) {
		this.feedAd = feedAd;
		this.error = error;
	}

	public void run() {
		this.feedAd.listener.onAdFailedToLoad(this.error);
	}
}
