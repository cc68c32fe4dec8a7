/*
 * Receives an exchange ad's lifecycle events: loaded or failed to load, then shown, clicked and
 * closed.
 */
package com.tornerel.ads.exchange;

public interface ExchangeAdListener {
    void onAdLoaded();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(ExchangeAdError error);
}
