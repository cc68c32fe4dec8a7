/*
 * Runs an HTTP call on an AsyncTask, while subclasses supply the URL, form parameters, user agent
 * and the retry, redirect and empty-body policies. startRequest sets the requesting flag and
 * launches RequestTask. doInBackground builds the URL, with GET appending the parameters and POST
 * writing buildBody, reads the body of a 200 reply and starts itself again for a followed 3xx. It
 * then reports to the listener, or calls startRequest again while shouldRetry holds. The listener
 * runs on the background thread, and startRequest calls made while requesting is set are ignored.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public abstract class BaseRequest {
    private PlayableListener listener;
    /**
     * Set once a redirect is followed and never cleared, so every later attempt on this object,
     * retries included, goes to redirectUrl.
     */
    private boolean redirected;
    private String redirectUrl;
    /**
     * Counts the retries already started; subclasses compare it in shouldRetry, and nothing here
     * resets it.
     */
    private int retryCount;
    /**
     * Cleared by RequestTask when an attempt ends; the retry and redirect paths clear it just
     * before calling startRequest, so the new task is not refused.
     */
    private boolean requesting;

    public abstract String getUrl();

    public abstract Map getParams();

    public abstract String getUserAgent();

    public abstract boolean shouldRetry();

    public abstract boolean allowNullParams();

    public abstract boolean followRedirects();

    public void setListener(PlayableListener playableListener) {
        this.listener = playableListener;
    }

    public boolean isPost() {
        return false;
    }

    public void incrementRetry() {
        this.retryCount++;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    private void clearRequesting() {
        this.requesting = false;
    }

    public boolean isRequesting() {
        return this.requesting;
    }

    /**
     * Subclasses return true to report a 200 reply with an empty body as a response, instead of
     * retrying or failing.
     */
    public boolean acceptEmptyResponse() {
        return false;
    }

    /**
     * Calls made while a task is running are dropped, not queued.
     */
    public void startRequest() {
        if (!isRequesting()) {
            this.requesting = true;
            new RequestTask().execute(new String[0]);
            PlayableLog.logInfo("Playable call startRequest()...");
        }
    }

    /**
     * Returns "" when there are no parameters; otherwise it returns the encoding that appendParams
     * gives, for example {a="1 2"} gives "a=1+2".
     */
    public String buildBody() {
        Map params = getParams();
        return (params == null || params.size() <= 0) ? "" : appendParams(params, "");
    }

    // Encodes the map as key=value pairs and appends them to the given url or body
    private String appendParams(Map map, String url) {
        if (map != null) {
            StringBuilder stringBuilder = new StringBuilder();
            // Keys and values are cast to String, and the pairs follow the map's own iteration
            // order.
            for (String key : (Set<String>) map.keySet()) {
                String value = (String) map.get(key);
                if (stringBuilder.length() > 0) {
                    stringBuilder.append('&');
                }
                if (value == null) {
                    value = "";
                }
                try {
                    // UTF-8 is a charset that every Java platform must support, so the empty catch
                    // below is not reached in practice.
                    stringBuilder.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }
            // An empty url means a body is being built, so only the pairs are returned.
            if (url.isEmpty()) {
                url = stringBuilder.toString();
            } else if (url.contains("?")) {
                url = url + "&" + stringBuilder.toString();
            } else {
                url = url + "?" + stringBuilder.toString();
            }
        }
        return url;
    }

    /**
     * Background worker for a single attempt; it reports its result through the listener, not
     * through onPostExecute.
     */
    class RequestTask extends AsyncTask<String, Integer, String> {

        private RequestTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            String location = null;
            int responseCode = 0;
            String requestUrl = redirected ? redirectUrl : getUrl();
            // An empty URL ends the attempt without any listener call.
            if (TextUtils.isEmpty(requestUrl)) {
                clearRequesting();
                return null;
            }
            Map map = getParams();
            if (map == null && !(allowNullParams())) {
                clearRequesting();
                PlayableLog.logInfo("Playable RequestTask fail: map is null");
                return null;
            }
            // GET carries the parameters in the query string, while POST sends them through
            // buildBody below. A null map leaves the URL as it is.
            if (!(isPost())) {
                requestUrl = appendParams(map, requestUrl);
            }
            URL url = null;
            try {
                url = new URL(requestUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // A malformed URL also ends the attempt with no listener call, leaving only a log
            // line.
            if (url == null) {
                clearRequesting();
                PlayableLog.logInfo("Playable RequestTask fail: url is null, " + requestUrl);
                return null;
            }
            String response = "";
            Exception error = null;
            HttpURLConnection httpURLConnection = null;
            try {
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // The connect may take up to 25 s and each read up to 15 s; a timeout throws and
                // takes the exception path below.
                httpURLConnection.setConnectTimeout(25000);
                httpURLConnection.setReadTimeout(15000);
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setRequestMethod(isPost() ? "POST" : "GET");
                // The connection never follows redirects itself, so 3xx codes reach the branch
                // below and are followed only when followRedirects() allows it.
                httpURLConnection.setInstanceFollowRedirects(false);
                if (isPost()) {
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setRequestProperty("Content-type", "application/x-www-form-urlencoded;text/plain;application/json;charset=UTF-8");
                } else {
                    httpURLConnection.setDoOutput(false);
                    httpURLConnection.setRequestProperty("Content-type", "text/plain;application/json;charset=UTF-8");
                }
                httpURLConnection.setRequestProperty("Accept", "*/*");
                httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
                if (!(TextUtils.isEmpty(getUserAgent()))) {
                    httpURLConnection.setRequestProperty("User-Agent", getUserAgent());
                }
                if (isPost()) {
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    // The body is written as UTF-8 bytes before getResponseCode reads the reply.
                    outputStream.write(buildBody().getBytes("UTF-8"));
                    outputStream.close();
                }
                responseCode = httpURLConnection.getResponseCode();
                PlayableLog.logInfo("Playable RequestTask http code: " + responseCode);
                // Only a 200 reply has its body read. Any other code leaves response as "", which
                // leads to the retry or error branches below.
                if (responseCode == 200) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        byteArrayOutputStream.write(buffer, 0, read);
                    }
                    // The bytes are decoded with the platform default charset.
                    response = byteArrayOutputStream.toString();
                    inputStream.close();
                    byteArrayOutputStream.close();
                } else if (responseCode >= 300 && responseCode < 400 && followRedirects()) {
                    location = httpURLConnection.getHeaderField("Location");
                    if (TextUtils.isEmpty(location)) {
                        location = httpURLConnection.getHeaderField("location");
                    }
                    if (!(TextUtils.isEmpty(location))) {
                        // Restart the request against the redirect target
                        redirected = true;
                        redirectUrl = new URL(url, location).toString();
                        // Clearing the flag first lets startRequest() launch the task for the new
                        // target. This task then returns without calling the listener, so the new
                        // task owns the result.
                        clearRequesting();
                        startRequest();
                        try {
                            httpURLConnection.disconnect();
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                        return response;
                    }
                }
                try {
                    httpURLConnection.disconnect();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            } catch (Exception e) {
                // A failure before the body is fully read leaves response empty, so the dispatch
                // below treats it as a failure and may pass this exception to onError.
                error = e;
                PlayableLog.log("GetterTask exception: " + e, true);
                e.printStackTrace();
                try {
                    // If openConnection itself threw, the connection is null and this disconnect
                    // throws, which the inner catch absorbs.
                    httpURLConnection.disconnect();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            } catch (Throwable fatal) {
                try {
                    httpURLConnection.disconnect();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                throw fatal;
            }
            // Dispatch order: a non-empty body comes first, then an accepted empty 200, then a
            // retry, then onError. Only 200 bodies are read, so onResponse always receives code
            // 200 here.
            if (!(TextUtils.isEmpty(response))) {
                if (listener != null) {
                    listener.onResponse(response, responseCode);
                }
                clearRequesting();
            } else if (responseCode == 200 && acceptEmptyResponse()) {
                if (listener != null) {
                    listener.onResponse(response, responseCode);
                }
                clearRequesting();
            } else if (shouldRetry()) {
                incrementRetry();
                clearRequesting();
                startRequest();
            } else {
                if (listener != null) {
                    // error is null when the attempt failed without an exception, such as a 404 or
                    // a 3xx that was not followed.
                    listener.onError(error);
                }
                clearRequesting();
            }
            return response;
        }

    }
}
