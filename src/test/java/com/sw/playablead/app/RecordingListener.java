/*
 * Records each PlayableRewardListener callback as a short string in a synchronized list, so tests
 * can compare the order of callbacks; onAdNoReward keeps its reason after a space.
 */
package com.sw.playablead.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A playable ad's listener as an app gives it, keeping each callback by name. */
public class RecordingListener implements PlayableRewardListener {
    /**
     * The list is synchronized because callbacks may be added while a test thread reads it.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Override public void onAdReward() { events.add("reward"); }
    @Override public void onAdNoReward(String reason) { events.add("noReward " + reason); }
    @Override public void onAdLoaded() { events.add("loaded"); }
    @Override public void onAdLoadFailed() { events.add("loadFailed"); }
    @Override public void onAdClicked() { events.add("clicked"); }
    @Override public void onAdClosed() { events.add("closed"); }
    @Override public void onAdDisplayed() { events.add("displayed"); }
}
