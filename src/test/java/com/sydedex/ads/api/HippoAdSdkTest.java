/*
 * Robolectric tests of the static HippoAdSdk facade. The game's listener interfaces are stood up
 * as dynamic proxies that record every callback as "method [args]" in calls. freshSdk() resets the
 * SDK's static state before each test. initFromLocalConfig() initialises from the bundled config.
 * printed() captures what the analytics trackers write to standard output. The tests cover local
 * and network init, reward, interstitial, full-screen and banner ads, custom and lifecycle events,
 * Douyin sharing and the recorder.
 */
package com.sydedex.ads.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.sydedex.ads.bean.BannerPosition;
import com.sydedex.ads.bean.HPShareHandler;
import com.sydedex.ads.bean.ShareContentInfo;
import com.sydedex.ads.bean.SharePlatform;
import com.sydedex.ads.bean.ShareType;
import com.sydedex.ads.listener.IAdsListener;
import com.sydedex.ads.listener.IHippoSDKInitListener;
import com.sydedex.ads.listener.IRecordListener;
import com.sydedex.ads.listener.IShareListener;
import com.sydedex.ads.utils.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import unnamed.SdkConfig;
import unnamed.SdkTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HippoAdSdkTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and an empty
     * calls list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    /** A listener as the game's AndroidJavaProxy gives it: each callback is kept as "method args". */
    private <T> T listener(Class<T> type) {
        // args is null for a method with no parameters, which leaves just the name, such as
        // "onSuccess". A call onFailure(503, "Server Error") is stored as "onFailure [503, Server
        // Error]". Every method returns null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : " " + Arrays.asList(args)));
            return null;
        }));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void freshSdk() throws Exception {
        // The static SDK state and the analytics list survive between tests in one JVM, so they
        // are reset. The local-config flag is turned off so each test chooses its own config
        // source.
        SdkTestSupport.reset();
        HippoReport.sAnalytics.clear();
        ConstantConfig.isGetJsonConfigFromLocal = false;
    }

    @After
    public void noServer() {
        System.clearProperty("hippo.host");
    }

    private void initFromLocalConfig() {
        // Both the local config and the ads listener are set before init, so init reads that
        // config and ad callbacks reach calls.
        HippoAdSdk.setJsonConfigFromLocal();
        HippoAdSdk.setAdsListener(listener(IAdsListener.class));
        HippoAdSdk.init(activity, listener(IHippoSDKInitListener.class));
        idle();
    }

    /** What the stand-in trackers printed while the action ran. */
    private static String printed(Runnable action) {
        // System.out is swapped for an auto-flushing stream on a buffer. The idle runs inside the
        // try so output from posted work is captured too. The finally block restores the real
        // stream even if the action throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
            idle();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    public void localConfigStartsTrackersAdPlatformsAndTheGameSdk() {
        HippoAdSdk.openDebugLog();
        assertTrue(Logger.isDebug);
        String log = printed(this::initFromLocalConfig);
        assertEquals(Arrays.asList("onSuccess"), calls);
        // After init there are two analytics entries, matching the two trackers seen in the log.
        assertEquals(2, HippoReport.sAnalytics.size());
        assertTrue(log, log.contains("TeaAgent event hp_sdk_int {\"status\":\"success\"}"));
        assertTrue(log, log.contains("Umeng event hp_sdk_int {status=success}"));
        assertEquals("game-app-key", SdkConfig.getInstance().getAppKey());
    }

    @Test
    public void networkConfigIsPostedForAndItsFailuresReported() throws Exception {
        MockWebServer server = new MockWebServer();
        // The four responses are used in order by four init calls. A valid body whose appId is not
        // a number still gives onSuccess. The 503 gives onFailure with the status and message. The
        // non-JSON body gives code 10086, and so does the connection dropped mid-body.
        server.enqueue(new MockResponse().setBody("{\"android\":{\"analytics\":[{\"platformType\":\"tttracker\","
                + "\"enable\":true,\"appId\":\"not-a-number\"}],\"platform\":[]}}"));
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().setBody("not json"));
        server.enqueue(new MockResponse().setBody("{\"android\":{\"platform\":[]}}")
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        server.start();
        System.setProperty("hippo.host", server.url("").toString().replaceAll("/$", ""));
        for (int i = 0; i < 4; i++) {
            HippoAdSdk.init(activity, listener(IHippoSDKInitListener.class));
            // Each init waits, at most about 2 s, until its own callback arrives, so responses and
            // callbacks pair up in order.
            for (int wait = 0; wait < 200 && calls.size() == i; wait++) {
                Thread.sleep(10);
                idle();
            }
        }
        // takeRequest() returns the first request, which shows that the config is fetched with
        // POST.
        assertEquals("POST", server.takeRequest().getMethod());
        assertEquals(Arrays.asList("onSuccess", "onFailure [503, Server Error]", "onFailure [10086, jsonConfig is null]"), calls.subList(0, 3));
        assertTrue(calls.get(3), calls.get(3).startsWith("onFailure [10086, "));
        server.shutdown();
    }

    @Test
    public void rewardVideoLoadsShowsCompletesClosesAndReloads() {
        initFromLocalConfig();
        calls.clear();
        assertFalse(HippoAdSdk.isLoaded("reward"));
        HippoAdSdk.loadRewardVideoAds("reward");
        idle();
        assertTrue(HippoAdSdk.isLoaded("reward"));
        calls.clear();
        HippoAdSdk.showRewardVideoAds("reward", activity);
        idle();
        // After the close the SDK reloads the slot by itself, so hippoAdsLoaded comes last and the
        // slot is loaded again.
        assertEquals(Arrays.asList("hippoAdsShown [reward, rewardVideo]", "hippoAdsVideoComplete [reward, rewardVideo]",
                "hippoAdsClosed [reward, rewardVideo]", "hippoAdsLoaded [reward, rewardVideo]"), calls);
        assertTrue(HippoAdSdk.isLoaded("reward"));
    }

    @Test
    public void interstitialAndFullScreenVideoShowAndCloseOnce() {
        initFromLocalConfig();
        HippoAdSdk.loadInterstitialAds("interstitial");
        HippoAdSdk.loadFullScreenVideoAds("fullscreen");
        idle();
        calls.clear();
        HippoAdSdk.showInterstitialAds("interstitial", activity);
        HippoAdSdk.showFullScreenVideoAds("fullscreen", activity);
        idle();
        // Both shows finish their shown, complete and closed callbacks before either reload
        // reports loaded.
        assertEquals(Arrays.asList("hippoAdsShown [interstitial, interstitial]", "hippoAdsClosed [interstitial, interstitial]",
                "hippoAdsShown [fullscreen, fullScreenVideo]", "hippoAdsVideoComplete [fullscreen, fullScreenVideo]",
                "hippoAdsClosed [fullscreen, fullScreenVideo]", "hippoAdsLoaded [interstitial, interstitial]",
                "hippoAdsLoaded [fullscreen, fullScreenVideo]"), calls);
    }

    @Test
    public void bannerShowsAtTheBottomAtFullWidthAndHides() {
        initFromLocalConfig();
        // Asked for at 640 × 100, the banner is stretched to the screen width and keeps that
        // ratio. For a 1080-pixel width, the height is 1080 * 100 / 640 = 168 in integer division.
        HippoAdSdk.loadBannerAds("banner", 640, 100);
        idle();
        HippoAdSdk.showBannerAds(activity, "banner", BannerPosition.BOTTOM);
        idle();
        assertTrue(calls.contains("hippoAdsShown [banner, banner]"));
        View banner = findBanner();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner.getLayoutParams();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(width, params.width);
        assertEquals(width * 100 / 640, params.height);
        HippoAdSdk.hideBanner();
        // Hiding removes the banner view from its layer.
        assertEquals(null, banner.getParent());
    }

    /**
     * Assumes the banner layer is the last view added to the content frame and the banner is its
     * first child.
     */
    private View findBanner() {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        LinearLayout layer = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
        return layer.getChildAt(0);
    }

    @Test
    public void customEventsReachBothTrackersAndLifecycleReachesTheAgents() {
        initFromLocalConfig();
        String log = printed(() -> {
            HippoAdSdk.sendCustomEvent("level_up");
            HippoAdSdk.sendCustomEvent("level_up", "{\"level\":\"3\"}");
            HippoAdSdk.onAppResume(activity);
            HippoAdSdk.onAppPause(activity);
        });
        // Without parameters, TeaAgent logs an empty JSON object while Umeng logs the bare name.
        // The JSON parameters are passed to TeaAgent as they are and to Umeng as a map.
        assertTrue(log, log.contains("TeaAgent event level_up {}"));
        assertTrue(log, log.contains("Umeng event level_up\n"));
        assertTrue(log, log.contains("TeaAgent event level_up {\"level\":\"3\"}"));
        assertTrue(log, log.contains("Umeng event level_up {level=3}"));
        assertTrue(log, log.contains("Umeng resume") && log.contains("TeaAgent pause"));
    }

    @Test
    public void douyinShareGoesThroughTheGameSdkFlow() throws Exception {
        initFromLocalConfig();
        File video = File.createTempFile("clip", ".mp4");
        HPShareHandler handler = new HPShareHandler(activity.getClass().getName(), listener(IShareListener.class));
        calls.clear();
        // With no Douyin app installed, the platform is unsupported and sharing fails at once
        // through the listener.
        assertFalse(HippoAdSdk.isSupported(activity, SharePlatform.DOUYIN));
        HippoAdSdk.share(activity, SharePlatform.DOUYIN, ShareType.VIDEO, new ShareContentInfo(video.getPath()), handler);
        idle();
        assertEquals(Arrays.asList("hippoShareFailed"), calls);

        // Installing a package with this name makes the platform count as supported.
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = "com.ss.android.ugc.aweme";
        douyin.versionCode = 100;
        shadowOf(activity.getPackageManager()).installPackage(douyin);
        assertTrue(HippoAdSdk.isSupported(activity, SharePlatform.DOUYIN));
        HippoAdSdk.share(activity, SharePlatform.DOUYIN, ShareType.VIDEO, new ShareContentInfo(video.getPath()), handler);
        // The share starts an activity carrying the video path in the "douyin.paths" extra.
        assertEquals(Arrays.asList(video.getPath()), shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("douyin.paths"));
        // This broadcast completes the share, and the handler reports success.
        activity.sendBroadcast(new Intent("com.aweme.opensdk.action.stay.in.dy"));
        idle();
        assertEquals(Arrays.asList("hippoShareFailed", "hippoShareSuccess"), calls);
    }

    @Test
    public void recorderCallbacksReachTheGame() {
        // No SDK init is needed here, and the callbacks arrive without idling. The last callback
        // gives a path ending in .mp4.
        HippoAdSdk.initRecorder(activity, listener(IRecordListener.class));
        assertTrue(HippoAdSdk.isRecordingSupported());
        HippoAdSdk.startRecorder();
        HippoAdSdk.stopRecorder();
        assertEquals("onEveryplayReadyForRecording [1]", calls.get(0));
        assertEquals("onEveryplayRecordingStarted", calls.get(1));
        assertEquals("onEveryplayRecordingStopped", calls.get(2));
        assertTrue(calls.get(3).startsWith("onFileReady [") && calls.get(3).endsWith(".mp4]"));
    }
}
