package com.up.ads.placement.manager;

/**
 * The result of a load, for the ad named by T (its id or its AdInfo).
 */
public interface AdLoadCallback<T> {
    void onLoaded(T ad);

    void onError(T ad, String message);

    /**
     * The game managers' load listeners leave this empty.
     */
    void onRevenue(T ad, double revenue);
}
