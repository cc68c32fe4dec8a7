package com.up.ads.placement.frequency;

import com.up.ads.placement.core.AdRequest2;

/**
 * Static helpers that treat a request with no frequency limit as always showable.
 */
public class FrequencyCap {

    /**
     * A null limiter means the placement has no caps, so showing is allowed.
     */
    public static boolean canShow(AdRequest2 AdRequest2) {
        FrequencyLimit limiter = AdRequest2.getFrequencyLimit();
        if(limiter == null) {
            return true;
        }
        return limiter.isAvailable();
    }

    /**
     * Does nothing when the request carries no limiter, so shows are recorded only for capped
     * placements.
     */
    public static void recordShow(AdRequest2 AdRequest2) {
        FrequencyLimit limiter = AdRequest2.getFrequencyLimit();
        if(limiter != null) {
            limiter.recordShow();
        }
    }
}
