package com.up.ads.common.util;

import com.up.ads.tool.TrackingHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * One SDK report: an event with its parameters, handed to the analytics log.
 */
public class AdReportTracker {
    private String event;
    private final Map<String, String> params = new HashMap<>();

    /**
     * A new tracker on each call: one per report, never shared.
     */
    public static AdReportTracker getInstance() {
        return new AdReportTracker();
    }

    public AdReportTracker event(String event) {
        this.event = event;
        return this;
    }

    public AdReportTracker params(Map<String, String> params) {
        // Null params add nothing. A key given twice keeps its last value.
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    /** Sends the report; urgent ones are marked as such. */
    public void report(boolean urgent) {
        if (urgent) {
            // Overwrites any "__urgent" value the caller passed.
            params.put("__urgent", "1");
        }
        TrackingHelper.build().setKey(event).addParams(params).log();
    }
}
