package com.tornerel.ads.exchange;

/**
 * Delivers onAdLoaded on the posting thread; listener must be non-null.
 */
class ExchangeBannerAd$2 implements Runnable {
	final ExchangeBannerAd banner;

	ExchangeBannerAd$2(ExchangeBannerAd banner) {
		this.banner = banner;
	}

	public void run() {
		banner.listener.onAdLoaded();
	}
}
