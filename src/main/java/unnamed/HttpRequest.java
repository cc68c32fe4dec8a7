/*
 * Sends a POST with a raw body set by the caller and no form parameters. It acts as its own
 * listener, turning responses into the success callback and failures into the failure callback,
 * which takes no arguments. It never follows redirects and retries while the network is up, so set
 * the body and callbacks before startRequest.
 */
package unnamed;

import com.up.channel.Util;

import java.util.Map;

public class HttpRequest extends BaseRequest implements PlayableListener {
    private String body;
    private RequestCallbacks.FailureCallback errorListener;
    private RequestCallbacks.SuccessCallback<String> successListener;
    private String url;

    public HttpRequest(String url) {
        this.url = url;
        setListener(this);
    }

    public void setSuccessListener(RequestCallbacks.SuccessCallback<String> successCallback) {
        this.successListener = successCallback;
    }

    public void setErrorListener(RequestCallbacks.FailureCallback failureCallback) {
        this.errorListener = failureCallback;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String buildBody() {
        // Replaces the parameter encoding; the stored body is written as UTF-8 just as it was set.
        return this.body;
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
        // Retry counts from 0 to 4 allow one more try, so a failing call runs at most six times:
        // the first attempt plus five retries, each only while a Context exists and the network is
        // up.
        return getRetryCount() < 5 && AppContextHolder.getContext() != null && Util.isNetworkAvailable(AppContextHolder.getContext());
    }

    @Override
    public boolean isPost() {
        return true;
    }

    @Override
    public boolean allowNullParams() {
        return true;
    }

    @Override
    public boolean followRedirects() {
        return false;
    }

    @Override
    public void onResponse(String response, int code) {
        if (this.successListener != null) {
            this.successListener.onSuccess(response);
        }
    }

    @Override
    public void onError(Exception exc) {
        if (this.errorListener != null) {
            this.errorListener.onError();
        }
    }
}
