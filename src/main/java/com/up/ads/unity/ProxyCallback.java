package com.up.ads.unity;

/**
 * Where the SDK's events for the game go.
 */
public interface ProxyCallback {
    /**
     * value is the point or icon key; adapterName is empty when no network is involved.
     */
    void onEvent(String event, String value, String adapterName);
}
