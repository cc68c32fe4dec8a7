package com.sw.playablead.business.recommend.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended ads' list, when it was fetched (ms) and for how long it holds (s), and its analytics app.
 */
public class PlayableRecommendedAdsConfig {
    public List<PlayableRecommendedAd> ads = new ArrayList<>();
    public long fetchTime;
    /**
     * ttl is in seconds but fetchTime is in ms. For example, a ttl of 60 adds 60000 to fetchTime.
     */
    public long ttl;
    public String analyticsId;
    public String analyticsSecret;
}
