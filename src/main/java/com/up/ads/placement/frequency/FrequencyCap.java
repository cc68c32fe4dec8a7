/*
 * Static front for a request's FrequencyLimit: a request without a limiter may always show and
 * records nothing, otherwise both the check and the record go to the limiter.
 */
package com.up.ads.placement.frequency;

import com.up.ads.placement.core.AdRequest;

public class FrequencyCap {

    public static boolean canShow(AdRequest adRequest) {
        FrequencyLimit limiter = adRequest.getFrequencyLimit();
        if(limiter == null) {
            return true;
        }
        return limiter.isAvailable();
    }

    public static void recordShow(AdRequest adRequest) {
        FrequencyLimit limiter = adRequest.getFrequencyLimit();
        if(limiter != null) {
            limiter.recordShow();
        }
    }
}
