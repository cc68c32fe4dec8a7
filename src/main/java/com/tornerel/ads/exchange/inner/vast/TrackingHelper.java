/*
 * Fires tracking pings without blocking the caller. trackUrls queues one task per URL on a single
 * background thread, and each task opens a connection and reads the response code. Failures are
 * logged and dropped.
 */
package com.tornerel.ads.exchange.inner.vast;

import com.tornerel.ads.exchange.util.ExchangeLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pings tracking URLs: a GET to each, in the background.
 */
public class TrackingHelper {
    /**
     * One worker thread, so pings go out one at a time in the order they were queued, across all
     * calls.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void trackUrls(List<String> urls) {
        // A null list is ignored; an empty list queues nothing.
        if (urls == null) {
            return;
        }
        for (final String url : urls) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Reading the response code sends the request, which is a GET by default;
                        // the body is never read.
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        // With 10 seconds each to connect and to read, a slow host can hold up
                        // every ping queued after it for about 20 seconds.
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        ExchangeLog.debug("TrackingHelper", url + " -> " + connection.getResponseCode());
                        connection.disconnect();
                    } catch (Exception e) {
                        // A failed ping is logged and not retried.
                        ExchangeLog.warn("TrackingHelper", "tracking failed: " + url);
                    }
                }
            });
        }
    }
}
