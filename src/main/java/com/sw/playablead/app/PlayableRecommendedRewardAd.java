package com.sw.playablead.app;

/**
 * A recommended (cross-promotion) reward ad: its listener also hears whether the player earned the reward.
 */
public class PlayableRecommendedRewardAd extends PlayableBaseRecommendedAd {
    /**
     * Package-private, so only code in this package creates it.
     */
    PlayableRecommendedRewardAd() {
        super(RECOMMEND_RD);
    }

    public void setAdListener(PlayableRewardListener listener) {
        super.setAdListener(listener);
    }
}
