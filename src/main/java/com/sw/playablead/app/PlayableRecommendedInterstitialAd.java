/*
 * Recommended interstitial that hands RECOMMEND_IL to its base; only code in this package can
 * construct it.
 */
package com.sw.playablead.app;

/**
 * A recommended (cross-promotion) interstitial.
 */
public class PlayableRecommendedInterstitialAd extends PlayableBaseRecommendedAd {
    PlayableRecommendedInterstitialAd() {
        super(RECOMMEND_IL);
    }

    @Override
    public void setAdListener(PlayableAdListener listener) {
        super.setAdListener(listener);
    }
}
