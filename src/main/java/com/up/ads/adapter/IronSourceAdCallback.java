package com.up.ads.adapter;

/**
 * What an ad tells while it is shown; the reward and interstitial adapters of every network report through it.
 */
public interface IronSourceAdCallback {
    void onAdDisplayed();

    void onAdShown();

    void onAdClicked();

    void onAdRewarded();

    /**
     * Through UPPlacementAd, the ad is released and the placement reloads before this arrives.
     */
    void onAdClosed();
}
