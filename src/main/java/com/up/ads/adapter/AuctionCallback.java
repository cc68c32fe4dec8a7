package com.up.ads.adapter;

/**
 * Told by an adapter that takes part in an auction whether its bid won.
 */
public interface AuctionCallback {
    /**
     * Each call names the adapter whose bid it was, with its request id.
     */
    void onAuctionSuccess(String requestId, AdAdapter adapter);

    void onAuctionFailed(String requestId, AdAdapter adapter);
}
