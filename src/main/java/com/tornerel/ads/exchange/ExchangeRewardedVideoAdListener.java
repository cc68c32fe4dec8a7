/*
 * Extends the ad lifecycle callbacks with video start, video completion and the reward earned.
 */
package com.tornerel.ads.exchange;

public interface ExchangeRewardedVideoAdListener extends ExchangeAdListener {
    void onVideoStart();

    void onVideoCompleted();

    void onRewarded(RewardItem item);
}
