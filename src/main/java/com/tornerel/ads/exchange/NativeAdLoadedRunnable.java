/*
 * Carries loaded native ad data so that run() passes it to the ad's listener as a loaded result.
 */
package com.tornerel.ads.exchange;

class NativeAdLoadedRunnable implements Runnable {
    final ExchangeNativeAd ad;
    final ExchangeNativeAd.NativeAdData data;

    NativeAdLoadedRunnable(ExchangeNativeAd ad, ExchangeNativeAd.NativeAdData data) {
        this.ad = ad;
        this.data = data;
    }

    @Override
    public void run() {
        ad.listener.onAdLoaded(data);
    }
}
