/*
 * Describes why an exchange ad failed, as a numeric code and a message fixed when it is created.
 */
package com.tornerel.ads.exchange;

/**
 * Why an exchange ad failed.
 */
public class ExchangeAdError {
    public final int code;
    public final String message;

    public ExchangeAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
