package com.tornerel.ads.exchange.inner.webview;

/**
 * How a URL is opened: in a browser, in the app market, or as a deep link into an app.
 */
public enum UrlHandlingResult {
    /**
     * Picked by scheme: http and https the browser, market the app market, any other a deep link.
     */
    OPEN_IN_BROWSER,
    OPEN_APP_MARKET,
    FOLLOW_DEEP_LINK
}
