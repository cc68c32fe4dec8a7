package com.up.ads.adapter.model;

/**
 * The kinds of ads the load pipeline handles.
 */
public enum AdType {
    /**
     * AdAdapterFactory looks in the reward package only for this type.
     */
    REWARDVIDEO,
    INTERSTITIAL
}
