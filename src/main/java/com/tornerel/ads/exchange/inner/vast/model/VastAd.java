package com.tornerel.ads.exchange.inner.vast.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A video ad: its video, where a click leads, its cover images and its trackers.
 */
public class VastAd {
    public String videoUrl;
    public String clickThroughUrl;
    public String primaryImageUrl;
    public String secondaryImageUrl;
    /**
     * The lists start empty, not null, so callers can add and loop without checks.
     */
    public List<String> clickTrackings = new ArrayList<>();
    public List<String> completeTrackings = new ArrayList<>();
    public List<ProgressTracking> progressTrackings = new ArrayList<>();
    public List<OffsetTracking> offsetTrackings = new ArrayList<>();
}
