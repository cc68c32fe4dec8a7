/*
 * Robolectric tests of the recommended-ad flow: PlayableRecommendedAd.init, then newRdAd().load()
 * and show(), against a MockWebServer. The server answers /hutui_ads with a list of two ads and
 * /video_ads with a one-scene config. It answers every other path with a zip after 300 ms. The
 * first test checks that the pick honours each ad's daily limit, so a second load after one show
 * fails. The second test calls destroy() while the list request is still pending and checks that
 * nothing else is fetched and no thread crashes. stop() tears down the static SDK state and the
 * server after each test.
 */
package com.sw.playablead.app;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.sw.playablead.scene.view.PlayableActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayableRecommendedAdTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final RecordingListener listener = new RecordingListener();
    private final List<String> events = listener.events;
    private MockWebServer server;
    /**
     * This delays only the /hutui_ads body. It is 0 unless a test sets it, and it is read at
     * dispatch time.
     */
    private long listDelay;

    @After
    public void stop() throws Exception {
        // Resets the static SDK state, so the next test's init starts clean.
        PlayableRecommendedAd.destroy();
        System.clearProperty("playable.recommend.host");
        server.shutdown();
    }

    private void serve() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("intro.mp4"));
            out.write(new byte[64]);
            out.closeEntry();
        }
        final byte[] resources = zip.toByteArray();
        server = new MockWebServer();
        final String base = server.url("").toString().replaceAll("/$", "");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The listDelay delay lets a test act while this answer is still in flight.
                if (path.startsWith("/hutui_ads")) {
                    // g1 may play once a day; g2 not at all, so the pick is always g1 until it has played.
                    return new MockResponse().setBodyDelay(listDelay, TimeUnit.MILLISECONDS).setBody("{\"ttl\":3600,\"analyticsId\":\"a1\",\"analyticsSecret\":\"s1\",\"ads\":["
                            + "{\"adType\":3,\"adId\":\"g1\",\"adName\":\"g1\",\"url\":\"" + base + "/g1.zip\",\"fileSize\":\"100\",\"weight\":5,\"dailyLimit\":1},"
                            + "{\"adType\":3,\"adId\":\"g2\",\"adName\":\"g2\",\"url\":\"" + base + "/g2.zip\",\"fileSize\":\"100\",\"weight\":5,\"dailyLimit\":0}]}");
                }
                // The scene config for fileName g1. Its single reward scene, intro.mp4, matches
                // the only zip entry.
                if (path.startsWith("/video_ads")) {
                    return new MockResponse().setBody("{\"code\":200,\"ads\":[{\"name\":\"game\",\"fileName\":\"g1\",\"adType\":1,"
                            + "\"validSeconds\":3600,\"orientation\":1,\"aspectRatio\":1.78,\"widthScale\":1,\"heightScale\":1,"
                            + "\"playDuration\":30,\"scenes\":[{\"index\":1,\"name\":\"intro.mp4\",\"isReward\":true,"
                            + "\"touchableAreas\":[],\"drawnModels\":[]}]}]}");
                }
                // Every other path, here /g1.zip or /g2.zip, gets the same zip after 300 ms.
                return new MockResponse().setBodyDelay(300, TimeUnit.MILLISECONDS).setBody(new Buffer().write(resources));
            }
        });
        // The trailing slash is removed so the SDK can append paths to this base.
        System.setProperty("playable.recommend.host", base);
    }

    /**
     * Waits at most 1000 × 10 ms, about 10 s, because a download includes the 300 ms resource
     * delay. It returns whether or not an event arrived.
     */
    private PlayableRecommendedRewardAd load() throws InterruptedException {
        PlayableRecommendedRewardAd ad = PlayableRecommendedAd.newRdAd();
        ad.setAdListener(listener);
        int before = events.size();
        ad.load();
        for (int i = 0; i < 1000 && events.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ad;
    }

    @Test
    public void recommendedAdIsPickedByWeightWithinItsDailyLimit() throws Exception {
        // Gives the device a fixed ANDROID_ID before the SDK is initialised.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        serve();
        PlayableRecommendedAd.init(app, "app-key", true);
        PlayableRecommendedRewardAd ad = load();
        assertEquals("[loaded]", events.toString());
        assertTrue(ad.isReady());
        ad.show();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayableActivity.class.getName(), screen.getComponent().getClassName());
        // Once shown, the same ad instance no longer reports ready.
        assertFalse(ad.isReady());

        // g1 has now played its one time today and g2 may not play: nothing is left to pick.
        PlayableRecommendedRewardAd next = load();
        // The failed second pick is reported as loadFailed after the single loaded event.
        assertEquals("[loaded, loadFailed]", events.toString());
        assertFalse(next.isReady());
    }

    @Test
    public void destroyWhileTheListIsFetchedDropsItsAnswer() throws Exception {
        // 300 ms is long enough for destroy() to land while the list body is still pending.
        listDelay = 300;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        serve();
        PlayableRecommendedAd.init(app, "app-key", true);
        // No listener is set. The loop only waits, at most about 2 s, until the server has seen
        // the first request.
        PlayableRecommendedAd.newRdAd().load();
        for (int i = 0; i < 200 && server.getRequestCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A late answer after destroy() could throw on another thread. A default handler collects
        // such exceptions, so the test can assert that none occurred.
        final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            PlayableRecommendedAd.destroy();
            // 600 ms of idling covers the 300 ms list delay with room for any follow-up work.
            for (int i = 0; i < 60; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // The previous handler is restored even if the wait is interrupted.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Only the list request reached the server, so the dropped answer started no config or
        // resource download.
        assertEquals(1, server.getRequestCount());
        assertEquals(Collections.emptyList(), crashes);
    }
}
