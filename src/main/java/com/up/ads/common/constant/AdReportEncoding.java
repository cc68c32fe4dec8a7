package com.up.ads.common.constant;

/**
 * The character set of the values in the SDK's reports.
 */
public class AdReportEncoding {
    /**
     * Every report value uses this one charset, given by name.
     */
    public static final String ENCODING = "UTF-8";
}
