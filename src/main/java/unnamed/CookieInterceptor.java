/*
 * OkHttp interceptor that links request cookies between Android's WebView CookieManager and a
 * SessionCookieStore. Before a request proceeds, it attaches a cookie string taken from the
 * CookieManager for the URL. When that is empty, it uses the store instead and copies that value
 * into the CookieManager. After the response arrives, it records every Set-Cookie value in both
 * places, skipping the SDK's log endpoints.
 */
package unnamed;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CookieInterceptor implements Interceptor {
    private CookieManager cookieManager;
    private SessionCookieStore cookieStore;
    public static String TAG = CookieInterceptor.class.getSimpleName();

    public CookieInterceptor() {
        cookieManager = CookieManager.getInstance();
        // sharedPreferences 存储cookie
        cookieStore = new SessionCookieStore();
    }

    /**
     * The same cookie string goes into both the Cookie and X-SS-Cookie headers, replacing any
     * values already on the request.
     */
    private Request addCookiesToRequest(Request request) {
        Request.Builder builder = request.newBuilder();
        String cookie = this.cookieManager.getCookie(request.url().toString());
        Logger.debug(TAG, "request cookie:" + cookie);
        if (TextUtils.isEmpty(cookie)) {
            if (cookieStore != null) {
                String localCookie = cookieStore.getCookies();
                if (!TextUtils.isEmpty(localCookie)) {
                    cookieManager.setCookie(request.url().toString(), localCookie);
                }
                builder.header("Cookie", localCookie);
                builder.header("X-SS-Cookie", localCookie);
            }
        } else {
            builder.header("Cookie", cookie);
            builder.header("X-SS-Cookie", cookie);
        }
        return builder.build();
    }

    private void saveCookiesFromResponse(Request request, Response response) {
        if (request.url().toString().startsWith(SdkPaths.logPath) || request.url().toString().startsWith(SdkPaths.errorLogPath)) {
            Logger.debug(TAG, "handleResponseCookie，is log url return ");
            return;
        }
        // X-SS-Set-Cookie is read only when no Set-Cookie header is present; each value is stored
        // whole for the URL and handed to the store, which keeps only whitelisted names.
        List<String> cookies = response.headers("Set-Cookie");
        if (cookies.isEmpty()) {
            cookies = response.headers("X-SS-Set-Cookie");
        }
        for (int i = 0; i < cookies.size(); i++) {
            this.cookieManager.setCookie(request.url().toString(), cookies.get(i));
            if (this.cookieStore != null) {
                cookieStore.setCookies(cookies.get(i));
            }
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        request = this.addCookiesToRequest(request);

        Response response = chain.proceed(request);

        saveCookiesFromResponse(request, response);

        return response;
    }
}
