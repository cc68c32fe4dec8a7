/*
 * Robolectric tests that load a PlayableInterstitialAd from a MockWebServer and then show it.
 * serve() builds a zip with two scene files and starts the server. The server's dispatcher returns
 * that zip for /res.zip and returns the current config string for every other path, and the
 * playable.host property is pointed at the server. load() starts a load and polls until the shared
 * RecordingListener gains an event. The tests check the request log, the cached config file, the
 * screen that is started, the reuse of a cached config and a failed load.
 */
package com.sw.playablead.app;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sw.playablead.scene.view.PlayableActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayableInterstitialAdTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The dispatcher runs on the server's own thread, so this list is synchronized. Each entry is
     * "METHOD path" with the query removed, for example "POST /video_ads".
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final RecordingListener listener = new RecordingListener();
    /**
     * Alias of the listener's list, so the assertions read the callbacks in the order they
     * arrived.
     */
    private final List<String> events = listener.events;
    private MockWebServer server;
    /**
     * This is read on every request, not captured once, so a test can replace it mid-test, as the
     * bad-config test does.
     */
    private String config;

    /** The server's placement config: one ad whose two scenes come in the resource zip. */
    private String config(String resourceUrl) {
        // One touchable area with a single type-0 gesture, whose action is filled in by %d. The
        // intro's tap gets -5, which is the end scene's index, and the end scene's tap gets -2.
        String tap = "\"touchableAreas\":[{\"w\":1,\"height\":1,\"gestures\":[{\"type\":0,\"action\":%d}]}],\"drawnModels\":[]";
        return "{\"analyticsAppId\":\"a1\",\"analyticsChannel\":\"c1\",\"ads\":[{\"name\":\"demo\",\"resourceId\":\"res-1\","
                + "\"resourceUrl\":\"" + resourceUrl + "\",\"fileSize\":\"100\",\"validSeconds\":3600,\"orientation\":1,"
                + "\"aspectRatio\":1.78,\"widthScale\":1,\"heightScale\":1,\"playDuration\":30,\"closeDelay\":5,"
                + "\"packageName\":\"com.example.game\",\"scenes\":["
                + "{\"index\":1,\"name\":\"intro.mp4\",\"isReward\":true," + String.format(tap, -5) + "},"
                + "{\"index\":-5,\"name\":\"end.mp4\"," + String.format(tap, -2) + "}]}]}";
    }

    @Before
    public void serve() throws Exception {
        // Every media source reports a duration of 1000 ms with no preparation delay, so each
        // scene plays as a one-second video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The entry names match the scene names in the config, and each entry holds 64 zero bytes.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String name : new String[]{"intro.mp4", "end.mp4"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(new byte[64]);
                out.closeEntry();
            }
        }
        // A final copy, so the anonymous dispatcher can capture it.
        final byte[] resources = zip.toByteArray();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The query string is stripped, so assertions do not depend on the request
                // parameters.
                requests.add(request.getMethod() + " " + request.getPath().replaceAll("[?].*", ""));
                return request.getPath().startsWith("/res.zip") ? new MockResponse().setBody(new Buffer().write(resources))
                        : new MockResponse().setBody(config);
            }
        });
        server.start();
        // The config can only be built after start(), because the resource URL needs the server's
        // port.
        config = config(server.url("/res.zip").toString());
        System.setProperty("playable.host", server.url("").toString().replaceAll("/$", ""));
    }

    @After
    public void stop() throws Exception {
        // The property is cleared so no later test in the same JVM picks up this server's address.
        System.clearProperty("playable.host");
        server.shutdown();
    }

    /**
     * Each call builds a new ad for the slot, with true as the third argument. It waits at most
     * 500 × 10 ms, about 5 s, for one new event, and idles the main looper so posted callbacks
     * run. It returns even on a timeout and leaves the check to the caller's assertions.
     */
    private PlayableInterstitialAd load(String slot) throws InterruptedException {
        PlayableInterstitialAd ad = new PlayableInterstitialAd(app, slot, true);
        ad.setAdListener(listener);
        int before = events.size();
        ad.load();
        for (int i = 0; i < 500 && events.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ad;
    }

    @Test
    public void chargeAdLoadsItsConfigAndResourcesThenShowsThePlayableScreen() throws Exception {
        PlayableInterstitialAd ad = load("slot-1");
        assertEquals("[loaded]", events.toString());
        assertTrue(ad.isReady());
        assertTrue(events + " " + requests, ad.isValid());
        assertTrue(requests.toString(), requests.contains("POST /video_ads") && requests.contains("GET /res.zip"));
        // A successful load leaves the placement config under the files dir, named after the slot.
        assertTrue(new File(app.getFilesDir(), "playable/config/slot-1.json").isFile());

        ad.show();
        // Robolectric only records the started intent, so the screen is built from it by hand.
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayableActivity.class.getName(), screen.getComponent().getClassName());
        Robolectric.buildActivity(PlayableActivity.class, screen).setup();
        // This lets the posted display callback reach the listener before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("displayed"));
        ad.destroy();
        // After destroy() the ad gives no offer info.
        assertNull(ad.getOfferInfo());
    }

    @Test
    public void cachedConfigIsUsedWhileValidAndABadConfigFailsTheLoad() throws Exception {
        load("slot-2");
        // A second load of the same slot while the config is still within its 3600 validSeconds
        // must not fetch it again, so exactly one POST is counted.
        load("slot-2");
        assertEquals("[loaded, loaded]", events.toString());
        assertEquals(1, Collections.frequency(requests, "POST /video_ads"));

        // slot-3 has no cached config, so it fetches this unparsable body and the load fails.
        config = "not a config";
        load("slot-3");
        assertEquals("[loaded, loaded, loadFailed]", events.toString());
    }
}
