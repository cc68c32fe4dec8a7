package com.tornerel.ads.exchange;

/**
 * Delivers onAdClicked on the posting thread; listener must be non-null.
 */
class ExchangeBannerAd$3 implements Runnable {
	final ExchangeBannerAd banner;

	ExchangeBannerAd$3(ExchangeBannerAd banner) {
		this.banner = banner;
	}

	public void run() {
		banner.listener.onAdClicked();
	}
}
