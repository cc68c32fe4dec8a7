/*
 * Makes one blocking HTTP GET for the server config on a new thread and hands the outcome back
 * through the caller's Handler, so the result is handled on that handler's thread. The request
 * names the app's package and whether this is the first run. A Result is posted whether or not the
 * call succeeded.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the server config (a JSON object, at SdkPaths.configPath) on its own thread and posts the
 * result to the handler as message 10012.
 */
public class ConfigRequest {
    /**
     * success stays false and config stays null unless the response was a 2xx and its body parsed
     * as a JSON object.
     */
    public static class Result {
        public boolean success;
        public JSONObject config;
    }

    private final Context context;
    private final Handler handler;
    private final boolean firstRun;

    public ConfigRequest(Context context, Handler handler, boolean firstRun) {
        this.context = context;
        this.handler = handler;
        this.firstRun = firstRun;
    }

    public void execute() {
        new Thread("ConfigRequest") {
            @Override
            public void run() {
                Result result = new Result();
                // For example, package com.example.game on a first run appends
                // "?package=com.example.game&first_run=1" to configPath.
                String url = SdkPaths.configPath + "?package=" + context.getPackageName() + "&first_run=" + (firstRun ? 1 : 0);
                // Try-with-resources closes the response, which frees its connection, even when
                // parsing the body throws.
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful()) {
                        result.config = new JSONObject(response.body().string());
                        result.success = true;
                    }
                } catch (Exception e) {
                    // Network errors and bodies that are not JSON objects end up here and leave
                    // the Result unsuccessful.
                    Logger.warn("ConfigRequest", "config request failed: " + e);
                }
                // Posted on every path, so the receiver hears back once for each execute call.
                handler.sendMessage(handler.obtainMessage(10012, result));
            }
        }.start();
    }
}
