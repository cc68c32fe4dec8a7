package com.sydedex.ads.listener;

/**
 * The game's ad callbacks; adType is "banner", "interstitial", "rewardVideo" or "fullScreenVideo".
 */
public interface IAdsListener {
    /**
     * Every callback names the game's hippo ad id, not the platform's ad unit id.
     */
    void hippoAdsLoaded(String hippoAdId, String adType);

    void hippoAdsError(String hippoAdId, String adType, int code, String message);

    void hippoAdsClicked(String hippoAdId, String adType);

    void hippoAdsShown(String hippoAdId, String adType);

    void hippoAdsClosed(String hippoAdId, String adType);

    void hippoAdsVideoComplete(String hippoAdId, String adType);
}
