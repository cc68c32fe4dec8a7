/*
 * Adapts Android's WebView CookieManager to java.net's CookieHandler, so HTTP clients that use
 * that hook read cookies from, and store cookies in, the same jar the WebViews use. Cookies are
 * keyed by the full request URI string.
 */
package unnamed;

import android.webkit.CookieManager;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Lets java.net connections share the WebView cookie jar.
 */
public class CookieManagerWrapper extends CookieHandler {
    private final CookieManager cookieManager;

    public CookieManagerWrapper(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
        // getCookie returns all cookies that match the URL as one "a=1; b=2" string, which is sent
        // as a single Cookie header.
        String cookie = cookieManager.getCookie(uri.toString());
        if (cookie == null || cookie.isEmpty()) {
            // With no cookies the map is empty, so no Cookie header is added.
            return Collections.emptyMap();
        }
        return Collections.singletonMap("Cookie", Collections.singletonList(cookie));
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            // Header names are compared ignoring case, and a null key such as the status line's
            // simply fails the match; each Set-Cookie value is stored on its own.
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String value : header.getValue()) {
                    cookieManager.setCookie(uri.toString(), value);
                }
            }
        }
    }
}
