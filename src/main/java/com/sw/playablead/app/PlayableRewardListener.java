package com.sw.playablead.app;

/**
 * What a playable reward ad tells its app, with whether the player earned the reward.
 */
public interface PlayableRewardListener extends PlayableAdListener {
    void onAdReward();

    /**
     * Called instead of onAdReward, with the reason the reward was withheld.
     */
    void onAdNoReward(String reason);
}
