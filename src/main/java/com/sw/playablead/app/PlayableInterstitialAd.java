package com.sw.playablead.app;

import android.content.Context;

/**
 * The charge interstitial: the ad the server picks for the app's placement.
 */
public class PlayableInterstitialAd extends PlayableBaseChargeAd {
    public PlayableInterstitialAd(Context context, String appKey, boolean isAbroad) {
        super(context, IL_AD, appKey, isAbroad);
    }

    @Override
    public void setAdListener(PlayableAdListener listener) {
        super.setAdListener(listener);
    }

    /** The offer the app shows the ad for. */
    public void setCpApId(String cpAdId) {
        // Does nothing when unsupported or when no engine exists yet, and the offer is not kept
        // for a later engine.
        if (isSupported && playableADEngine != null) {
            playableADEngine.setExtraData(userId, cpAdId);
        }
    }
}
