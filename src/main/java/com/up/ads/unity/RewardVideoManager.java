/*
 * Connects the game to the reward video ad, fetched through the current game activity on each
 * call. Readiness, shows and load results go back through the shared callback as events, and the
 * report methods send the game's own reward events with its key.
 */
package com.up.ads.unity;

import com.up.ads.UPRewardVideoAd;
import com.up.ads.adapter.AdAdapter;

/**
 * The game's reward videos, from the config's reward video placement.
 */
public class RewardVideoManager extends GameAdManager {
    public static final String Function_Reward_DidLoadSuccess = "reward_didloadsuccess";
    public static final String Function_Reward_DidLoadFail = "reward_didloadfail";
    public static final String Function_Reward_DidOpen = "reward_didopen";
    public static final String Function_Reward_DidClick = "reward_didclick";
    public static final String Function_Reward_DidGiven = "reward_didgiven";
    public static final String Function_Reward_DidClose = "reward_didclose";
    public static final String Function_Reward_DidFail = "reward_didfail";
    private static final RewardVideoManager instance = new RewardVideoManager();

    public static RewardVideoManager getInstance() {
        return instance;
    }

    /**
     * The activity is null when it was never set or has been collected, and that null is passed on
     * as it is.
     */
    private UPRewardVideoAd ad() {
        return UPRewardVideoAd.getInstance(activity == null ? null : activity.get());
    }

    public boolean isReady() {
        return ad().isReady();
    }

    /** Plays the best ready reward video; without one, or held back by the placement's limits, the show fails. */
    public void show(String point) {
        UPRewardVideoAd ad = ad();
        // The point only labels the events sent to the game; the ad taken does not depend on it.
        AdAdapter adapter = ad.takeAdapter();
        if (adapter == null) {
            send(Function_Reward_DidFail, point, "");
            return;
        }
        // The four names fill the shown, clicked, rewarded and closed slots of showEvents in that
        // order, so both display callbacks send reward_didopen.
        ad.show(adapter, showEvents(point, adapter, Function_Reward_DidOpen, Function_Reward_DidClick,
                Function_Reward_DidGiven, Function_Reward_DidClose));
    }

    public void setLoadCallback() {
        // Load events carry an empty string as their value.
        ad().setLoadCallback(loadEvents("", Function_Reward_DidLoadSuccess, Function_Reward_DidLoadFail));
    }

    /**
     * Each report method sends one event with the game's key as its "__key" parameter.
     */
    public void reportShowDid(String key) {
        report("_NEW_RD_SHOW_DID", "__key", key);
    }

    public void reportRewardGiven(String key) {
        report("_NEW_RD_REWARD_GIVEN", "__key", key);
    }

    public void reportRewardCancel(String key) {
        report("_NEW_RD_REWARD_CANCEL", "__key", key);
    }

    public void reportRewardClick(String key) {
        report("_NEW_RD_REWARD_CLICK", "__key", key);
    }

    public void reportRewardClose(String key) {
        report("_NEW_RD_REWARD_CLOSE", "__key", key);
    }
}
