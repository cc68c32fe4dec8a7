package com.tornerel.ads.exchange.inner.vast.model;

/** A tracker pinged once the video has played the fraction (0.25, 0.5, 0.75). */
public class ProgressTracking {
    /**
     * A share of the video's length from 0 to 1, such as 0.5 for the midpoint.
     */
    public float fraction;
    public String url;

    public ProgressTracking(float fraction, String url) {
        this.fraction = fraction;
        this.url = url;
    }
}
