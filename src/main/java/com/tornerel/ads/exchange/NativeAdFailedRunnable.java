/*
 * Carries a load failure and its error so that run() passes the error to the ad's listener.
 */
package com.tornerel.ads.exchange;

class NativeAdFailedRunnable implements Runnable {
    final ExchangeNativeAd ad;
    final ExchangeAdError error;

    NativeAdFailedRunnable(ExchangeNativeAd ad, ExchangeAdError error) {
        this.ad = ad;
        this.error = error;
    }

    @Override
    public void run() {
        ad.listener.onAdFailedToLoad(error);
    }
}
