/*
 * Exercises the SDK's HTTP helpers against a local MockWebServer. CookieInterceptor should keep
 * cookies from responses and send them again, and SessionCookieStore should join stored cookies.
 * GzipRequestInterceptor should compress only bodies of its own media type. A Retrofit service
 * with the Gson converter should round-trip JSON maps. Each server test queues one MockResponse
 * per request it makes and shuts the server down at the end.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.Okio;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own freshly set up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void sessionCookiesAreKeptAndSentAgain() throws Exception {
        // The SDK is started from the activity before the interceptor is used, with every
        // singleton reset first.
        SdkTestSupport.start(activity);
        MockWebServer server = new MockWebServer();
        // The first response sets two cookies in separate Set-Cookie headers; the other two queued
        // responses serve the second and third calls.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sessionid=abc").addHeader("Set-Cookie", "theme=dark"));
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        server.start();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new CookieInterceptor()).build();
        client.newCall(new Request.Builder().url(server.url("/a")).build()).execute().close();
        // Before any cookie is known, the interceptor still sends a Cookie header, and its value
        // is the empty string rather than absent.
        assertEquals("", server.takeRequest().getHeader("Cookie"));
        client.newCall(new Request.Builder().url(server.url("/b")).build()).execute().close();
        // Both cookies come back on the next request, joined with "; " in the order the server
        // sent them.
        assertEquals("sessionid=abc; theme=dark", server.takeRequest().getHeader("Cookie"));

        // After the WebView cookie jar is emptied, the next request is expected to carry only
        // sessionid, so that value must come from another place where it was kept.
        CookieManager.getInstance().removeAllCookies(null);
        client.newCall(new Request.Builder().url(server.url("/c")).build()).execute().close();
        RecordedRequest fromStore = server.takeRequest();
        assertEquals("sessionid=abc", fromStore.getHeader("Cookie"));
        // The same value is also expected in the X-SS-Cookie header.
        assertEquals("sessionid=abc", fromStore.getHeader("X-SS-Cookie"));
        server.shutdown();
    }

    @Test
    public void storedCookiesAreJoinedWithoutATrailingSeparator() throws Exception {
        SdkTestSupport.start(activity);
        // Writes two entries straight into the game_persis preferences; commit makes the write
        // synchronous, so the store can read them at once.
        activity.getSharedPreferences("game_persis", Context.MODE_PRIVATE).edit()
                .putString("sid_tt", "sid_tt=1").putString("uid_tt", "uid_tt=2").commit();
        // Values are joined with a bare ";" and no space, the uid_tt entry first, and nothing
        // follows the last one.
        assertEquals("uid_tt=2;sid_tt=1", new SessionCookieStore().getCookies());
    }

    @Test
    public void bodiesMarkedGzipAreCompressed() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        server.start();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new GzipRequestInterceptor()).build();
        // A body typed with GzipRequestInterceptor.GZIP is the case that should be compressed on
        // the way out.
        client.newCall(new Request.Builder().url(server.url("/")).post(RequestBody.create(GzipRequestInterceptor.GZIP, "hello".getBytes("UTF-8"))).build()).execute().close();
        RecordedRequest gzipped = server.takeRequest();
        assertEquals("gzip", gzipped.getHeader("Content-Encoding"));
        // Unzipping the recorded body must give back the original "hello", proving the bytes were
        // gzip data, not just relabelled.
        assertEquals("hello", Okio.buffer(Okio.source(new GZIPInputStream(gzipped.getBody().inputStream()))).readUtf8());
        // A text/plain body is the control case: no Content-Encoding header and the body sent as
        // is.
        client.newCall(new Request.Builder().url(server.url("/")).post(RequestBody.create(MediaType.get("text/plain"), "plain")).build()).execute().close();
        RecordedRequest plain = server.takeRequest();
        assertNull(plain.getHeader("Content-Encoding"));
        assertEquals("plain", plain.getBody().readUtf8());
        server.shutdown();
    }

    /**
     * Retrofit builds the implementation of this interface; the map argument becomes the JSON
     * request body of a POST to echo under the server's base URL.
     */
    interface Echo {
        @POST("echo")
        Call<Map<String, String>> echo(@Body Map<String, String> body);
    }

    @Test
    public void gsonConverterTurnsBodiesIntoObjectsAndBack() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"answer\":\"yes\"}"));
        server.start();
        Echo echo = new Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(GsonConverterFactory.create())
                .build().create(Echo.class);
        // Executes the call synchronously; Gson turns the queued JSON reply into the map read on
        // the next line.
        Map<String, String> answer = echo.echo(Collections.singletonMap("question", "why")).execute().body();
        assertEquals("yes", answer.get("answer"));
        RecordedRequest sent = server.takeRequest();
        assertEquals("{\"question\":\"why\"}", sent.getBody().readUtf8());
        // The Gson converter labels the request body as UTF-8 JSON.
        assertEquals("application/json; charset=UTF-8", sent.getHeader("Content-Type"));
        server.shutdown();
    }
}
