package com.tornerel.ads.exchange;

/**
 * Delivers onAdClosed on the posting thread; listener must be non-null.
 */
class ExchangeBannerAd$5 implements Runnable {
	final ExchangeBannerAd banner;

	ExchangeBannerAd$5(ExchangeBannerAd banner) {
		this.banner = banner;
	}

	public void run() {
		banner.listener.onAdClosed();
	}
}
