package com.tornerel.ads.exchange.inner.vast.model;

/** A tracker pinged at an offset in the video, in seconds (0 is its start). */
public class OffsetTracking {
    /**
     * Whole seconds; the start trackers use 0.
     */
    public int offset;
    public String url;

    public OffsetTracking(int offset, String url) {
        this.offset = offset;
        this.url = url;
    }
}
