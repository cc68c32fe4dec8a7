package com.up.ads.unity;

/**
 * The game's interstitials, per placement point.
 */
public class InterstitialManager extends GameAdManager {
    private static final InterstitialManager instance = new InterstitialManager();

    public static InterstitialManager getInstance() {
        return instance;
    }

    public boolean isReady(String point) {
        return false;
    }

    public void show(String point) {
        noAd(point);
    }

    public void setCallbackAt(String points) {
    }

    public void reportShowDid(String point, String requestId) {
        noAd(point);
    }

    public void reportClick(String point, String requestId) {
        noAd(point);
    }

    public void reportClose(String point, String requestId) {
        noAd(point);
    }
}
