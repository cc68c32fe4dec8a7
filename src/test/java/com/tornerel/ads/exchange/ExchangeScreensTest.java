/*
 * Drives the exchange's full-screen ad activities and its media view under Robolectric, with a
 * MockWebServer standing in for tracker, image and video endpoints. The server's dispatcher
 * records every request path in hits, and dynamic proxies record every listener method called in
 * calls, so tests assert on what was fetched and what was reported. An ad is launched through its
 * activity's launch method, the started Intent is caught and used to build the activity, and its
 * views are then found by resource name. awaitHits polls both the network side and the main looper
 * until the expected paths arrive.
 */
package com.tornerel.ads.exchange;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.tornerel.ads.exchange.inner.ListenerRegistry;
import com.tornerel.ads.exchange.inner.OrientationType;
import com.tornerel.ads.exchange.inner.interstitial.html.HtmlAdCache;
import com.tornerel.ads.exchange.inner.interstitial.html.HtmlAdView;
import com.tornerel.ads.exchange.inner.interstitial.html.InterstitialActivity;
import com.tornerel.ads.exchange.inner.interstitial.ms.MsInterstitialActivity;
import com.tornerel.ads.exchange.inner.vast.model.OffsetTracking;
import com.tornerel.ads.exchange.inner.vast.model.VastAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exchange code's clock (System.currentTimeMillis) follows Robolectric's, as its classes are instrumented here. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tornerel")
public class ExchangeScreensTest {
    /**
     * Listener method names in call order; each test compares it whole, so unexpected or repeated
     * calls fail the test.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Request paths as the server saw them, added from the server's own threads, hence the
     * synchronized list; duplicates are kept so tests can count them.
     */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    private MockWebServer server;

    @Before
    public void serve() throws Exception {
        // Every media source reports a 10000 ms duration, so the shadow MediaPlayer can prepare
        // any URL and the video has ten seconds to run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG, served for any path ending in .png so the image creative has something
        // to decode; every other path gets an empty default response.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                hits.add(request.getPath());
                return request.getPath().endsWith(".png") ? new MockResponse().setBody(new Buffer().write(png.toByteArray()))
                        : new MockResponse();
            }
        });
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Builds a proxy for a listener interface that records each method's name and returns null, so
     * it fits interfaces whose methods return void or an object.
     */
    private <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        }));
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    /**
     * Up to 300 rounds of 10 ms, about 3 s; the final assert prints every hit when something is
     * missing.
     */
    private void awaitHits(String... paths) throws InterruptedException {
        for (int i = 0; i < 300 && !hits.containsAll(Arrays.asList(paths)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(hits.toString(), hits.containsAll(Arrays.asList(paths)));
    }

    /**
     * Takes the next Intent the app started, so each call consumes one; tests call it once for
     * each launch or click they expect.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void htmlInterstitialShowsTheCachedViewLockedAndReportsShownAndClosed() {
        String html = "<html><body>ad</body></html>";
        HtmlAdView ad = new HtmlAdView(RuntimeEnvironment.getApplication());
        ad.listener = listener(HtmlAdView.Listener.class);
        // The cache is keyed by the HTML's hashCode, so the activity launched with the same HTML
        // finds this view.
        HtmlAdCache.getInstance().adViews.put(html.hashCode(), ad);
        InterstitialActivity.launch(RuntimeEnvironment.getApplication(), html, OrientationType.LANDSCAPE);
        ActivityController<InterstitialActivity> screen = Robolectric.buildActivity(InterstitialActivity.class, started()).setup();
        assertTrue(ad.isShown());
        assertNotNull(ad.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.get().getRequestedOrientation());
        // Tearing the screen down must produce onClosed after onShown, each exactly once.
        screen.pause().stop().destroy();
        assertEquals(Arrays.asList("onShown", "onClosed"), calls);

        // This HTML has no cached view, so the activity is expected to finish during setup.
        InterstitialActivity.launch(RuntimeEnvironment.getApplication(), "<html>gone</html>", OrientationType.UNDEFINED);
        assertTrue(Robolectric.buildActivity(InterstitialActivity.class, started()).setup().get().isFinishing());
    }

    /**
     * Builds a creative whose image, video and trackers all point at the mock server; the tests
     * below use type 1 for the image creative and 2 for the video.
     */
    private String creative(int type) {
        return "{\"creative_type\":" + type + ",\"interaction_type\":0,\"title\":\"Game\",\"landing_url\":\"https://example.com/land\","
                + "\"image_urls\":[\"" + url("/image.png") + "\"],\"video_url\":\"" + url("/video.mp4") + "\","
                + "\"impression_trackers\":[\"" + url("/impression") + "\"],\"click_trackers\":[\"" + url("/click") + "\"],"
                + "\"close_trackers\":[\"" + url("/close") + "\"]}";
    }

    private ActivityController<MsInterstitialActivity> openMs(String json) {
        // The listener is registered under the JSON string itself, the same string that launch
        // receives.
        ListenerRegistry.getInstance().listeners.put(json, listener(ExchangeAdListener.class));
        MsInterstitialActivity.launch(RuntimeEnvironment.getApplication(), json);
        return Robolectric.buildActivity(MsInterstitialActivity.class, started()).setup();
    }

    private static View view(Activity activity, String id) {
        // Resolves the id by name at run time in the activity's own package.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    @Test
    public void imageCreativeShowsTracksOneClickAndClosesWithItsTrackers() throws Exception {
        String json = creative(1);
        ActivityController<MsInterstitialActivity> screen = openMs(json);
        MsInterstitialActivity activity = screen.get();
        // The impression tracker and the image fetch happen asynchronously once the screen is set
        // up.
        awaitHits("/impression", "/image.png");
        assertTrue(((ViewGroup) view(activity, "ms_image_content")).getChildCount() > 0);
        assertTrue(((ViewGroup) view(activity, "ms_interstitial_bottom_view")).getChildCount() > 0);
        // Mute is clicked first, then the root twice; the frequency check below requires the
        // second root click to send no second click tracker.
        view(activity, "ms_img_mute").performClick();
        view(activity, "ms_layout_root").performClick();
        view(activity, "ms_layout_root").performClick();
        // The landing page is opened through the Intent's data.
        assertEquals("https://example.com/land", started().getDataString());
        view(activity, "ms_imageview_close").performClick();
        screen.pause().stop().destroy();
        awaitHits("/click", "/close");
        assertEquals(1, Collections.frequency(hits, "/click"));
        // Only onAdShown reaches the listener; neither the clicks nor closing add a call.
        assertEquals(Arrays.asList("onAdShown"), calls);
    }

    @Test
    public void videoCreativeCountsDownOffersSkipAndBlocksBackUntilClose() throws Exception {
        ActivityController<MsInterstitialActivity> screen = openMs(creative(2));
        MsInterstitialActivity activity = screen.get();
        VideoView video = (VideoView) view(activity, "media_view_videoView");
        // A separately prepared shadow MediaPlayer is handed to the VideoView's own prepared
        // listener, as if the video had just loaded.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(url("/video.mp4"));
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        // While the video plays the close button stays hidden and back does not finish the screen.
        assertEquals(View.GONE, view(activity, "ms_imageview_close").getVisibility());
        activity.onBackPressed();
        assertTrue(!activity.isFinishing());
        // Six seconds of main-looper time are expected to bring up skip; the loop lets any
        // remaining posted work run first.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        for (int i = 0; i < 200 && view(activity, "ms_textView_skip").getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, view(activity, "ms_textView_skip").getVisibility());
        // Skipping reveals close, and only after that does back finish the screen.
        view(activity, "ms_textView_skip").performClick();
        assertEquals(View.VISIBLE, view(activity, "ms_imageview_close").getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadableCreativeFinishesAtOnce() {
        MsInterstitialActivity.launch(RuntimeEnvironment.getApplication(), "not json");
        // Text that is not JSON and an Intent with no extras must both finish the activity in
        // onCreate.
        assertTrue(Robolectric.buildActivity(MsInterstitialActivity.class, started()).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(MsInterstitialActivity.class, new Intent()).create().get().isFinishing());
    }

    @Test
    public void mediaViewSendsEachTrackerOnceAndShowsReplayAtTheEnd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExchangeMediaView media = new ExchangeMediaView(activity);
        // The media view is used on its own, with no exchange response, driven by a hand-built
        // VastAd.
        media.setMSResponse(null);
        media.registerAdListener(listener(ExchangeRewardedVideoAdListener.class));
        VastAd ad = new VastAd();
        ad.videoUrl = url("/video.mp4");
        ad.clickThroughUrl = "https://example.com/land";
        // Offset, complete and click trackers all point at the server so that each one sent can be
        // counted.
        ad.offsetTrackings.add(new OffsetTracking(0, url("/start")));
        ad.completeTrackings.add(url("/complete"));
        ad.clickTrackings.add(url("/vast-click"));
        media.initVideoView(ad);
        activity.setContentView(media);
        VideoView video = (VideoView) view(activity, "media_view_videoView");
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(ad.videoUrl);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        // Completion is delivered twice; the complete tracker must still be sent once, and the
        // pause view shows afterwards.
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        assertEquals(View.VISIBLE, view(activity, "media_view_pause").getVisibility());
        // The browser must be registered before the touches so that the click-through has an
        // activity to start.
        installBrowserFor(ad.clickThroughUrl);
        // Two touch-downs on the video, yet the click tracker is counted once below.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("https://example.com/land", started().getDataString());
        awaitHits("/start", "/complete", "/vast-click");
        assertEquals(1, Collections.frequency(hits, "/complete"));
        assertEquals(1, Collections.frequency(hits, "/vast-click"));
    }

    /** A browser on the device, so that the ad's link has an app to open it. */
    private static void installBrowserFor(String url) {
        // Registers the browser for an ACTION_VIEW Intent with exactly this URI, so only this URL
        // resolves to it.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }
}
