package com.up.ads.unity;

/**
 * The game's reward videos.
 */
public class RewardVideoManager extends GameAdManager {
    private static final RewardVideoManager instance = new RewardVideoManager();

    public static RewardVideoManager getInstance() {
        return instance;
    }

    public boolean isReady() {
        return false;
    }

    public void show(String point) {
        noAd(point);
    }

    public void setLoadCallback() {
    }

    public void reportShowDid(String key) {
        noAd(key);
    }

    public void reportRewardGiven(String key) {
        noAd(key);
    }

    public void reportRewardCancel(String key) {
        noAd(key);
    }

    public void reportRewardClick(String key) {
        noAd(key);
    }

    public void reportRewardClose(String key) {
        noAd(key);
    }
}
