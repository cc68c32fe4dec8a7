package com.up.ads.constant;

/**
 * The A/B config's keys: where it is kept, the fields of the server's answer, and its report names.
 */
public class Constants {
    /**
     * Stored keys. Renaming one leaves configs saved under the old name unread.
     */
    public static final String KEY_ABT_CONFIG = "abt_config";
    public static final String KEY_DEFAULT_CONFIG = "default_config";
    /**
     * Field names of the server's answer; they must match what it sends.
     */
    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String REFRESH_INTERVAL = "refresh_interval";
    public static final String REPORT_KEY_ABT_CONFIG = "report_abt_config";
    public static final String REPORT_KEY_DEFAULT_CONFIG = "report_default_config";
    public static final String REPORT_KEY_NO_CONFIG = "report_no_config";
}
