/*
 * Fetches A/B-test ad configuration from remote hosts on a background executor, caches the raw
 * response in preferences, and serves per-placement JSON from that cache. init stores the request
 * parameters in static fields when a key is given, then posts one reusable Runnable that checks
 * the network, the in-flight flag and a retry count before calling HttpApi.request. The callback
 * decodes the response and stores it in the keyed or the default preference slot, depending on
 * whether a key was supplied. It then resets the retry state and reposts itself after the server's
 * refresh interval, while failures double a delay and repost. getConfig reads the keyed cache
 * first, falls back to the default cache while starting a fetch, and sends a rate-limited event
 * when no placement entry is found.
 */
package com.up.ads.abtest;

import android.content.Context;
import android.text.TextUtils;

import com.sm.up.decode.UpDecode;
import com.up.ads.UPAdsSdk;
import com.up.ads.abtest.callback.Callback;
import com.up.ads.common.util.PrefsUtil;
import com.up.ads.common.util.AdThreadExecutor;
import com.up.ads.common.util.AdReportTracker;
import com.up.ads.constant.Constants;
import com.up.ads.tool.Logger;
import com.up.channel.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class AbTestManager {

    /**
     * Counts runs that reached the request step since the last success; only a 200 response resets
     * it to zero.
     */
    private int retryCount;
    /**
     * Delay for the next repost after a failure, doubled before each use: 2, 4, 8 seconds and so
     * on, reset to 1 on success.
     */
    private int backoffSeconds = 1;
    private boolean fetching;
    private final int maxRetry = 8;
    /**
     * Created once per instance and reused for every repost, which lets remove(fetchTask) cancel a
     * pending copy before a new one is scheduled.
     */
    private Runnable fetchTask;

    /**
     * Static, so both instances share these values; only init with a non-empty key writes them,
     * and getConfig reuses them to refetch.
     */
    private static String[] hosts;
    private static String appKey;
    private static String extra;
    private static int type;
    private static int timeout;
    private static String secret;
    private static boolean isTest;

    private static AbTestManager defaultInstance;
    private static AbTestManager keyedInstance;

    public AbTestManager() {
    }

    /**
     * A null or empty key returns the default instance; any non-empty key returns the one keyed
     * instance, whatever the key's value.
     */
    public static AbTestManager getInstance(String key) {
        if (TextUtils.isEmpty(key)) {
            if (defaultInstance == null) {
                defaultInstance = new AbTestManager();
            }
            return defaultInstance;
        }
        if (keyedInstance == null) {
            keyedInstance = new AbTestManager();
        }
        return keyedInstance;
    }

    public void init(Context context, String key, boolean isTest, int type, String extra, String secret, int timeout, String[] hosts) {
        // With an empty key the stored parameters stay as they were, so getConfig keeps returning
        // null until a keyed init has run.
        if (!TextUtils.isEmpty(key)) {
            AbTestManager.appKey = key;
            AbTestManager.isTest = isTest;
            AbTestManager.type = type;
            AbTestManager.extra = extra;
            AbTestManager.secret = secret;
            AbTestManager.timeout = timeout;
            AbTestManager.hosts = hosts;
        }
        fetch(context, key, isTest, type, extra, secret, timeout, hosts);
    }

    private void fetch(final Context context, final String key, final boolean isTest, final int type, final String extra, final String secret, final int timeout, final String[] hosts) {
        if (fetchTask == null) {
            fetchTask = new Runnable() {
                @Override
                public void run() {
                    // Keyed runs always go ahead; a default-key run goes ahead only while no keyed
                    // config is cached.
                    if (!TextUtils.isEmpty(key)
                            || !PrefsUtil.hasKey(context, Constants.KEY_ABT_CONFIG)) {
                        if (!Util.isNetworkAvailable(context)) {
                            // Offline runs retry every 3 seconds and neither count against
                            // retryCount nor change the backoff.
                            AdThreadExecutor.postDelayed(fetchTask, 3000L);
                            return;
                        }
                        // Skips a run while a request is still in flight, without counting it.
                        if (fetching) return;
                        // At most 8 requests go out until a success resets the count.
                        retryCount++;
                        // Once the count passes 8, the run returns without reposting, so no
                        // further retry is scheduled from here.
                        if (retryCount > maxRetry) return;
                        fetching = true;
                        HttpApi.request(context, key, isTest, type, extra, secret, timeout, hosts, new Callback() {
                            @Override
                            public void onSuccess(Object result) {
                                parseResponse((String) result);
                            }

                            @Override
                            public void onFailed(Exception e) {
                                if (Logger.isDebug()) {
                                    Logger.error("ABTest request fail, exception:" + e);
                                }
                                fetching = false;
                                backoffSeconds *= 2;
                                AdThreadExecutor.postDelayed(fetchTask, backoffSeconds * 1000);
                            }

                            public void parseResponse(String response) {
                                fetching = false;
                                // The raw response is what gets stored; decoding here is only for
                                // parsing, and getConfig decodes the stored text again on each
                                // read.
                                String result = UpDecode.decodeTextForString(response, null);
                                try {
                                    if (Logger.isDebug()) {
                                        Logger.info("ABTest Result:" + result);
                                    }
                                    JSONObject json = new JSONObject(result);
                                    if (json.optInt(Constants.CODE) != 200) {
                                        // A non-200 code takes the failure path: the backoff
                                        // doubles and the task is reposted.
                                        onFailed(null);
                                        return;
                                    }
                                    retryCount = 0;
                                    backoffSeconds = 1;
                                    if (TextUtils.isEmpty(key)) {
                                        PrefsUtil.putString(UPAdsSdk.getContext(), Constants.KEY_DEFAULT_CONFIG, response);
                                    } else {
                                        PrefsUtil.putString(UPAdsSdk.getContext(), Constants.KEY_ABT_CONFIG, response);
                                    }
                                    JSONObject data = json.optJSONObject(Constants.DATA);
                                    if (data != null) {
                                        // Read as seconds, for example 600 reposts the task after
                                        // 600000 ms; zero or a missing field leaves no refresh
                                        // scheduled.
                                        long ttl = data.optLong(Constants.REFRESH_INTERVAL);
                                        if (ttl > 0) {
                                            if (!TextUtils.isEmpty(key)) {
                                                // Removing first keeps at most one scheduled copy of
                                                // the task from this path.
                                                AdThreadExecutor.remove(fetchTask);
                                                AdThreadExecutor.postDelayed(fetchTask, ttl * 1000);
                                            } else if (!PrefsUtil.hasKey(context, Constants.KEY_ABT_CONFIG)) {
                                                AdThreadExecutor.remove(fetchTask);
                                                AdThreadExecutor.postDelayed(fetchTask, ttl * 1000);
                                            }
                                        }
                                    }
                                } catch (Throwable e) {
                                    // Invalid JSON or any other error during parsing also counts
                                    // as a failure and schedules a retry.
                                    onFailed(null);
                                }

                            }
                        });
                    }
                }
            };
        }
        // Every call posts the task at once, even if a delayed copy is already waiting.
        AdThreadExecutor.post(fetchTask);
    }


    /**
     * 获取广告配置信息
     */
    public JSONObject getConfig(Context context, String pid) {
        if (TextUtils.isEmpty(appKey)) {
            return null;
        }
        try {
            HashMap<String, String> reportMap = new HashMap<>();
            reportMap.put("__placement_id", pid);
            JSONObject result = null;
            String response = PrefsUtil.getString(context, Constants.KEY_ABT_CONFIG);
            String name;
            if (TextUtils.isEmpty(response)) {
                if (!TextUtils.isEmpty(appKey) && Util.isNetworkAvailable(context)) {
                    // The fetch runs asynchronously, so this call still answers from the default
                    // cache below.
                    fetch(context, appKey, isTest, type, extra, secret, timeout, hosts);
                }

                response = PrefsUtil.getString(context, Constants.KEY_DEFAULT_CONFIG);
                reportMap.put("__abt_config", "a");//旧配置
                name = Constants.REPORT_KEY_DEFAULT_CONFIG;
            } else {
                reportMap.put("__abt_config", "b");//新配置
                name = Constants.REPORT_KEY_ABT_CONFIG;
            }

            if (!TextUtils.isEmpty(response)) {
                try {
                    String decode = UpDecode.decodeTextForString(response, null);
                    JSONObject json = new JSONObject(decode);
                    // Handles both a response wrapping placements in a data object and a bare
                    // object keyed by placement id.
                    if (json.has(Constants.DATA)) {
                        json = json.optJSONObject(Constants.DATA);
                    }
                    if (json.has(pid)) {
                        result = json.optJSONObject(pid);
                    }
                } catch (Throwable e) {
                }
            } else {
                // Neither cache holds anything, so the event is reported under the no-config name.
                reportMap.put("__abt_config", "");//错误
                name = Constants.REPORT_KEY_NO_CONFIG;
            }
            // Reports only a missing placement entry, and at most as often as isReportDue allows,
            // with the send time stored under the same name.
            if (result == null && PrefsUtil.isReportDue(context, name)) {
                PrefsUtil.putLong(context, name, System.currentTimeMillis());
                AdReportTracker.getInstance().event("_NEW_ABT_E").params(reportMap).report(false);
            }
            return result;
        } catch (Throwable e) {
            // Any error while reading or reporting makes the method return null.
            return null;
        }
    }
}
