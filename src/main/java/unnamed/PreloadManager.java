/*
 * Fires background GET requests for URLs through one shared instance, skipping any URL already
 * held in a concurrent map keyed by the URL. Each RetryRequest follows redirects and retries up to
 * five times. While no network is available, it registers itself with NetworkMonitor and starts
 * again when connectivity returns. The reply body is only checked for success and is never kept;
 * on success, or when retries run out, the URL leaves the map and the request stops listening for
 * network changes.
 */
package unnamed;

import android.text.TextUtils;

import com.up.channel.Util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PreloadManager {
    private static PreloadManager instance;
    /**
     * Maps each URL to its live RetryRequest; an entry blocks new requests for that URL until
     * onResponse removes it.
     */
    private Map<String, PlayableListener> requests;

    public static PreloadManager getInstance() {
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    instance = new PreloadManager();
                }
            }
        }
        return instance;
    }

    private PreloadManager() {
        this.requests = new ConcurrentHashMap<>();
    }


    public void request(String url) {
        // Null or empty URLs and URLs still pending are ignored.
        if (!TextUtils.isEmpty(url) && !this.requests.containsKey(url)) {
            launch(url);
        }
    }

    private void launch(String url) {
        RetryRequest retryRequest = new RetryRequest(url);
        // The entry is added before the request starts, so repeated calls made during the attempt
        // find it.
        this.requests.put(url, retryRequest);
        retryRequest.startRequest();
    }

    class RetryRequest extends BaseRequest implements NetworkChangeListener, PlayableListener {
        /**
         * True while this request is registered as a NetworkMonitor listener, which keeps it from
         * adding itself twice.
         */
        private boolean waitingForNetwork;

        @Override
        public void onError(Exception exc) {
        }

        private String url;

        RetryRequest(String url) {
            this.url = url;
            setListener(this);
        }

        @Override
        public void startRequest() {
            // When offline, or with no Context, the request does not run and instead waits for a
            // connectivity change. Retries from BaseRequest also pass through here.
            if (AppContextHolder.getContext() == null || !Util.isNetworkAvailable(AppContextHolder.getContext())) {
                if (!this.waitingForNetwork) {
                    waitForNetwork();
                    return;
                }
                return;
            }
            super.startRequest();
        }

        // Retries the request once the network comes back
        private void waitForNetwork() {
            if (!this.waitingForNetwork) {
                this.waitingForNetwork = true;
                if (!NetworkMonitor.getInstance().isRegistered()) {
                    // The receiver is registered once, on the stored application Context, and is
                    // shared by all requests.
                    NetworkMonitor.getInstance().register(AppContextHolder.getContext());
                }
                NetworkMonitor.getInstance().addListener(this);
            }
        }

        @Override
        public void onNetworkChanged(boolean isAvailable, boolean isSubTypeOne) {
            // Every change that reports the network up tries again. startRequest() is ignored
            // while an attempt runs.
            if (isAvailable) {
                startRequest();
            }
        }

        @Override
        public void onResponse(String response, int code) {
            boolean success = true;
            // A 200 counts as success. Any other code counts only when the body is JSON whose
            // "code" is 200, so a 302 with body {"code":200} succeeds, while a null or unparseable
            // body fails.
            if (code != 200) {
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json == null || !json.has("code") || json.getInt("code") != 200) {
                            success = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        success = false;
                    }
                } else {
                    success = false;
                }
            }
            // Finished requests leave the map and the monitor, so the URL can be requested again.
            if (success || !shouldRetry()) {
                PreloadManager.this.requests.remove(this.url);
                if (this.waitingForNetwork) {
                    this.waitingForNetwork = false;
                    NetworkMonitor.getInstance().removeListener(this);
                }
            }
        }

        @Override
        public String getUrl() {
            return this.url;
        }

        @Override
        public Map getParams() {
            return null;
        }

        @Override
        public String getUserAgent() {
            return null;
        }

        @Override
        public boolean shouldRetry() {
            // Same rule as in HttpRequest: retry counts from 0 to 4 allow one more try, and only
            // while a Context exists and the network is up.
            return getRetryCount() < 5 && AppContextHolder.getContext() != null && Util.isNetworkAvailable(AppContextHolder.getContext());
        }

        @Override
        public boolean allowNullParams() {
            return true;
        }

        @Override
        public boolean followRedirects() {
            return true;
        }
    }
}
