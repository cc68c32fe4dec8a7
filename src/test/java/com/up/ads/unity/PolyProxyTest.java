/*
 * Drives the SDK through the static PolyProxy calls that a Unity game makes. Each test starts from
 * a reset SDK, an empty message list and a newly set-up game activity. Results reach the game as
 * messages recorded on UnityPlayer, and lastEvent parses them as JSON. Network calls go to a
 * MockWebServer, timers are moved on through the main looper, and tracking reports are read back
 * from the log tag "UpTracking". Most tests call iniSDK before any other proxy call.
 */
package com.up.ads.unity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cybevex.jrtt.MainActivity;
import com.up.ads.UPAdsDebugActivity;
import com.up.ads.UPAdsPipelineTest;
import com.up.ads.UPAdsSdk;
import com.up.ads.abtest.AbTestManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.up.ads")
public class PolyProxyTest {
    private MainActivity game;

    /**
     * Clears the SDK's shared state and the recorded messages before the activity is built, so a
     * test never sees another test's events or settings.
     */
    @Before
    public void startGame() throws Exception {
        UPAdsPipelineTest.reset();
        UnityPlayer.messages.clear();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Parses the newest message, which must have the form GameObject.OnAdEvent(<json>). The prefix
     * is cut by its length and the closing parenthesis by dropping the last character, so
     * GameObject.OnAdEvent({"event":"x"}) gives {"event":"x"}. Any other message fails the assert
     * with the message as its text, and an empty list fails with an index error.
     */
    private static JSONObject lastEvent() throws Exception {
        String message = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertTrue(message, message.startsWith("GameObject.OnAdEvent("));
        return new JSONObject(message.substring("GameObject.OnAdEvent(".length(), message.length() - 1));
    }

    @Test
    public void initFindsTheGameThroughTheUnityPlayerAndStartsTheSdk() throws Exception {
        // The returned string is compared character for character.
        assertEquals("---- unity iniAndroidSDK(2) Susscess-----", PolyProxy.iniSDK("GameObject", "OnAdEvent"));
        assertEquals(game, UPAdsSdk.getContext());
        assertEquals(UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneAuto, UPAdsSdk.getZone());
        assertTrue(PolyProxy.isUnityGame());
        assertEquals(11, BaseProxy.getGameEngineType());
        // Zone 0 moves the zone from the Auto value that iniSDK set to Foreign.
        PolyProxy.iniSDKByZone("GameObject", "OnAdEvent", 0);
        assertEquals(UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneForeign, UPAdsSdk.getZone());
    }

    @Test
    public void privacyAnswerIsAskedOnceKeptAndSentToTheGame() throws Exception {
        PolyProxy.iniSDK("GameObject", "OnAdEvent");
        // 0 is the status before any answer. The negative button turns it into 2 and
        // updateAccessPrivacyInfoStatus(1) turns it into 1, and each status reaches the game under
        // its own event name.
        assertEquals(0, PolyProxy.getAccessPrivacyInfoStatus());
        PolyProxy.notifyAccessPrivacyInfoStatus("GameObject", "OnAdEvent");
        // The dialog is posted to the main looper, so the looper must be idled before the latest
        // dialog can be fetched. Idling again after the click lets the answer's event be
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(com.up.ads.R.string.ad_gdpr_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("define_access_privacy_information", lastEvent().getString("event"));
        assertEquals(2, PolyProxy.getAccessPrivacyInfoStatus());

        // Once a status is stored, notifying again answers straight away without a dialog, which
        // is why no idle comes before lastEvent here.
        PolyProxy.updateAccessPrivacyInfoStatus(1);
        PolyProxy.notifyAccessPrivacyInfoStatus("GameObject", "OnAdEvent");
        assertEquals("accepte_access_privacy_information", lastEvent().getString("event"));
        assertEquals(1, PolyProxy.getAccessPrivacyInfoStatus());
    }

    @Test
    public void europeanUnionIsTheSimCountryOrElseTheLocale() throws Exception {
        PolyProxy.iniSDK("GameObject", "OnAdEvent");
        PolyProxy.isEuropeanUnionUser("GameObject", "OnAdEvent");
        assertEquals("user_not_is_european_union", lastEvent().getString("event"));
        // Setting only the SIM country to "de" is enough to change the answer, and this event
        // carries "finished" as its value.
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        PolyProxy.isEuropeanUnionUser("GameObject", "OnAdEvent");
        JSONObject event = lastEvent();
        assertEquals("user_is_european_union", event.getString("event"));
        assertEquals("finished", event.getString("value"));
    }

    @Test
    public void abTestConfigComesFromTheGivenHostAndIsKeptPerKey() throws Exception {
        MockWebServer server = new MockWebServer();
        // The canned reply holds the single key level_1, so level_2 later reads back as "{}".
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"level_1\":{\"reward\":3}}}"));
        server.start();
        PolyProxy.iniSDK("GameObject", "OnAdEvent");
        // The server URL ends in a slash, which is stripped so that the requested path comes out
        // as exactly "/abtest/config".
        String host = server.url("").toString().replaceAll("/$", "");
        // The last argument is a JSON object whose "array" lists the hosts to ask; here the mock
        // server is the only one.
        PolyProxy.initAbtConfigJson("app-1", false, 1, "android", "1.0", 1, "{\"array\":[\"" + host + "\"]}");
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/abtest/config", request.getPath());
        assertEquals("app-1", new JSONObject(request.getBody().readUtf8()).getString("app_key"));
        // The reply is applied off the test thread, so the key is polled every 10 ms, up to 200
        // times (about two seconds), until it no longer reads "{}".
        for (int i = 0; i < 200 && PolyProxy.getAbtConfig("level_1").equals("{}"); i++) {
            Thread.sleep(10);
        }
        assertEquals("{\"reward\":3}", PolyProxy.getAbtConfig("level_1"));
        assertEquals("{}", PolyProxy.getAbtConfig("level_2"));
        server.shutdown();
    }

    @Test
    public void abTestConfigIsFetchedAgainAfterAFailedRequestThatTheGameKeptAskingDuring() throws Exception {
        // Clears the static keyedInstance so the manager is built anew instead of reusing
        // configuration from an earlier test.
        Field keyed = AbTestManager.class.getDeclaredField("keyedInstance");
        keyed.setAccessible(true);
        keyed.set(null, null);
        MockWebServer server = new MockWebServer();
        // Three replies are served in order: a failure held back by 500 ms, a second failure, then
        // success. The game's reads during the slow first request must still leave a later fetch
        // that reaches the third reply.
        server.enqueue(new MockResponse().setHeadersDelay(500, TimeUnit.MILLISECONDS).setBody("{\"code\":500}"));
        server.enqueue(new MockResponse().setBody("{\"code\":500}"));
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"level_1\":{\"reward\":3}}}"));
        server.start();
        PolyProxy.iniSDK("GameObject", "OnAdEvent");
        String host = server.url("").toString().replaceAll("/$", "");
        PolyProxy.initAbtConfigJson("app-1", false, 1, "android", "1.0", 1, "{\"array\":[\"" + host + "\"]}");
        server.takeRequest(5, TimeUnit.SECONDS);
        // Ten reads are made while the first request is still pending, as a game that keeps asking
        // would do.
        for (int i = 0; i < 10; i++) {
            PolyProxy.getAbtConfig("level_1");
            Thread.sleep(10);
        }
        // Each pass moves the main looper's clock on by 100 ms so that delayed work can run, then
        // sleeps 10 ms of real time for the network thread, for at most 300 passes.
        for (int i = 0; i < 300 && PolyProxy.getAbtConfig("level_1").equals("{}"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals("{\"reward\":3}", PolyProxy.getAbtConfig("level_1"));
        server.shutdown();
    }

    @Test
    public void bannerOfTheShippedConfigFailsToLoadAndTheGameHearsOfIt() throws Exception {
        PolyProxy.iniSDK("GameObject", "OnAdEvent");
        // The test expects the shipped configuration's banner to fail to load, reported as
        // banner_didloadfail with the placement name as its value. Hide and remove are then called
        // on that failed banner.
        PolyProxy.setTopBannerTopPadding(40);
        PolyProxy.showTopBanner("main");
        JSONObject event = lastEvent();
        assertEquals("banner_didloadfail", event.getString("event"));
        assertEquals("main", event.getString("value"));
        PolyProxy.hideTopBanner();
        PolyProxy.removeBanner("main");
    }

    @Test
    public void iconAdShowsAtItsPlaceForItsTimeAndATapOpensItsLink() throws Exception {
        PolyProxy.iniSDK("GameObject", "OnAdEvent");
        // The arguments are x, y, width, height, a time in seconds and the placement. The test
        // checks that y=20 becomes the top margin of the click area's parent and that the icon is
        // gone after 5 seconds of looper time.
        PolyProxy.showIconAd(10, 20, 100, 120, 5, "icon");
        shadowOf(Looper.getMainLooper()).idle();
        View icon = game.findViewById(com.up.ads.R.id.iconClickArea);
        assertEquals("Demo game", ((TextView) game.findViewById(com.up.ads.R.id.iconTitle)).getText().toString());
        assertEquals(20, ((FrameLayout.LayoutParams) ((View) icon.getParent()).getLayoutParams()).topMargin);
        icon.performClick();
        assertEquals("https://example.com/demo-game", shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals("icon_didclick", lastEvent().getString("event"));
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertNull(game.findViewById(com.up.ads.R.id.iconClickArea));

        // Exercises the double overload with a time of 0; removeIconAd must take the icon away
        // once the looper runs.
        PolyProxy.showIconAd(0.0, 0.0, 100.0, 120.0, 0.0, "icon");
        shadowOf(Looper.getMainLooper()).idle();
        PolyProxy.removeIconAd("icon");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(game.findViewById(com.up.ads.R.id.iconClickArea));
        // The placement "other" is reported as icon_didfail straight away, with no idle needed.
        PolyProxy.showIconAd(0, 0, 100, 120, 0, "other");
        assertEquals("icon_didfail", lastEvent().getString("event"));
    }

    @Test
    public void debugScreensListThePlacementsWithTheirAdaptersAndReadyState() throws Exception {
        PolyProxy.iniSDK("GameObject", "OnAdEvent");
        PolyProxy.showVideoDebugActivity();
        assertEquals(Arrays.asList("reward: PlayableRewardAdapter not ready"), debugLines());
        PolyProxy.showInterstitialDebugActivity();
        assertEquals(Arrays.asList("interstitial: PlayableInnerInterstitialAdapter not ready",
                "interstitial: PlayableInterstitialAdapter not ready"), debugLines());
    }

    /**
     * Opens the debug screen from the intent that the proxy call started and reads each row of its
     * list as text. Each call consumes that started intent, so it must follow exactly one show
     * call.
     */
    private List<String> debugLines() {
        Activity screen = Robolectric.buildActivity(UPAdsDebugActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(com.up.ads.R.id.ad_debug_listView);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            lines.add(list.getAdapter().getItem(i).toString());
        }
        return lines;
    }

    /**
     * Keeps the first word of each message logged under UpTracking, which is the event name.
     */
    private static List<String> tracked() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UpTracking")) {
            events.add(item.msg.split(" ")[0]);
        }
        return events;
    }

    @Test
    public void gameReportsGoOutAsTrackingEventsTheRewardOnesOnlyWhenOnlineReportingIsOn() throws Exception {
        // Without the online-reporting property only the IL click is tracked; the RD show and
        // plugin-send reports leave no log entry.
        PolyProxy.reportRDShowDid("level_end");
        PolyProxy.reportIvokePluginMethodSend("showRewardVideo");
        PolyProxy.reportILClick("interstitial", "r1");
        assertEquals(Arrays.asList("_NEW_IL_CLICK"), tracked());
        // The system property turns online reporting on, and the finally block clears it so it
        // does not carry over into later tests.
        System.setProperty("upads.report.online", "true");
        try {
            assertTrue(PolyProxy.isReportOnlineEnable());
            PolyProxy.reportRDRewardGiven("level_end");
            PolyProxy.reportIvokePluginMethodReceive("showRewardVideo");
            assertEquals(Arrays.asList("_NEW_IL_CLICK", "_NEW_RD_REWARD_GIVEN", "_NEW_PLUGIN_RECEIVE"), tracked());
        } finally {
            System.clearProperty("upads.report.online");
        }
    }

    @Test
    public void exitKillsTheAppsProcess() {
        // Robolectric's process shadow records the kill instead of ending the JVM.
        PolyProxy.exitAndroidApp();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
