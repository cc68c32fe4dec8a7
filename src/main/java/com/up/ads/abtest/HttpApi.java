/*
 * Posts the A/B config request from the SDK's worker thread and tries the hosts in order. The
 * first 200 answer is read whole, decoded as UTF-8 and handed to onSuccess as a String. If every
 * host fails, onFailed gets only the last host's exception. The auction and ranking calls fail at
 * once on the caller's own thread.
 */
package com.up.ads.abtest;

import android.content.Context;

import com.up.ads.abtest.callback.Callback;
import com.up.ads.common.util.AdThreadExecutor;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The A/B config request: a JSON POST to "<host>/abtest/config" on each host in turn (the setting "upads.abtest.host"
 * when none is given) until one answers 200; the answer's text goes to the callback. This build has no auction or
 * ranking server: those requests fail.
 */
public class HttpApi {
    public static void postAuction(Context context, ArrayList<String> requestIds, Callback callback) {
        callback.onFailed(new Exception("no auction server"));
    }

    public static void postRanking(String placementId, String json, Callback callback) {
        callback.onFailed(new Exception("no ranking server"));
    }

    public static void request(final Context context, final String key, final boolean isTest, final int type,
                               final String extra, final String secret, final int timeout, final String[] hosts,
                               final Callback callback) {
        // Everything here, the callbacks included, runs on AdThreadExecutor's single
        // HandlerThread, so a slow host delays every other task posted there.
        AdThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                // A null or empty array falls back to one host, so the loop runs at least once and
                // failure is set whenever it ends without an answer.
                String[] targets = hosts != null && hosts.length > 0 ? hosts
                        : new String[]{System.getProperty("upads.abtest.host", "http://localhost:8080")};
                Exception failure = null;
                for (String host : targets) {
                    try {
                        // With org.json, putting a null extra removes the key, so the body then
                        // has no "extra" field.
                        JSONObject body = new JSONObject().put("app_key", key).put("test", isTest).put("type", type)
                                .put("extra", extra).put("package", context.getPackageName());
                        HttpURLConnection connection = (HttpURLConnection) new URL(host + "/abtest/config").openConnection();
                        // Both timeouts are in milliseconds and apply per host, with 0 meaning no
                        // limit, so a full failure takes longer with each host added.
                        connection.setConnectTimeout(timeout);
                        connection.setReadTimeout(timeout);
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                        }
                        // Any status other than 200, other 2xx codes included, counts as a failure
                        // and moves on to the next host.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            throw new Exception("HTTP " + connection.getResponseCode() + " from " + host);
                        }
                        ByteArrayOutputStream answer = new ByteArrayOutputStream();
                        try (InputStream in = connection.getInputStream()) {
                            byte[] buffer = new byte[4096];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                answer.write(buffer, 0, n);
                            }
                        }
                        callback.onSuccess(answer.toString("UTF-8"));
                        return;
                    } catch (Exception e) {
                        failure = e;
                    }
                }
                callback.onFailed(failure);
            }
        });
    }
}
