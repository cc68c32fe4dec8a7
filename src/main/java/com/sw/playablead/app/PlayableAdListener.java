package com.sw.playablead.app;

/**
 * What a playable ad tells its app.
 */
public interface PlayableAdListener {
    void onAdLoaded();

    /**
     * Called instead of onAdLoaded when loading fails. It carries no reason.
     */
    void onAdLoadFailed();

    void onAdClicked();

    void onAdClosed();

    void onAdDisplayed();
}
