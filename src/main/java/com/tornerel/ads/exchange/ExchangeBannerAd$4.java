package com.tornerel.ads.exchange;

/**
 * Delivers onAdShown on the posting thread; listener must be non-null.
 */
class ExchangeBannerAd$4 implements Runnable {
	final ExchangeBannerAd banner;

	ExchangeBannerAd$4(ExchangeBannerAd banner) {
		this.banner = banner;
	}

	public void run() {
		banner.listener.onAdShown();
	}
}
