/*
 * Runs the UP ads SDK end to end against a MockWebServer serving the examples directory, with the
 * playable-ad hosts pointed at it through system properties. Before each test the SDK's static
 * singletons and worker queue are reset by reflection, the game activity is set up, and the SDK is
 * started through PolyProxy with the game object and method its messages target. Tests move time
 * with advance and waitFor, which idles the main looper while it polls, and read what the game got
 * through events, which parses each recorded UnityPlayer message as JSON. Some tests build
 * placements straight from JSON to check fallback, retry, time-out and frequency rules.
 */
package com.up.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.cybevex.jrtt.MainActivity;
import com.sw.playablead.scene.view.PlayableActivity;
import com.unity3d.player.UnityPlayer;
import com.up.ads.adapter.interstitial.networks.ScriptedInterstitialAdapter;
import com.up.ads.adapter.model.AdInfo;
import com.up.ads.adapter.model.AdType;
import com.up.ads.common.util.AdThreadExecutor;
import com.up.ads.adapter.reward.PlayableRewardAdapter;
import com.up.ads.parallel.AdInstanceFactory;
import com.up.ads.parallel.ParallelRequestStrategy;
import com.up.ads.placement.core.AdapterRegistry;
import com.up.ads.placement.manager.AdLoadCallback;
import com.up.ads.placement.manager.AdLoadManager;
import com.up.ads.parallel.RequestStrategy;
import com.up.ads.placement.core.AdRequest;
import com.up.ads.placement.frequency.FrequencyCap;
import com.up.ads.unity.BaseProxy;
import com.up.ads.unity.PolyProxy;

import org.json.JSONObject;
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

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import host.UnityHost;
import unnamed.RecommendedAdEngine;
import okhttp3.mockwebserver.MockWebServer;

import static com.sw.playablead.scene.view.PlayableActivityTest.advance;
import static com.sw.playablead.scene.view.PlayableActivityTest.tap;
import static com.sw.playablead.scene.view.PlayableActivityTest.touchArea;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The UP ads of the shipped placement config, on the playable ads of the examples' server; the SDK's clock is idle's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.up.ads")
public class UPAdsPipelineTest {
    private MockWebServer server;

    @Before
    public void start() throws Exception {
        // Sets Robolectric's SystemClock to the real wall time so the SDK's times start from a
        // realistic value rather than Robolectric's default.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Any video reports a length of 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        server = UnityHost.serve(new File("examples"));
        // Drops the trailing slash of the server's root URL so that paths beginning with a slash
        // join onto it cleanly.
        String base = server.url("").toString().replaceAll("/$", "");
        System.setProperty("playable.host", base);
        System.setProperty("playable.recommend.host", base);
        // The reset comes before the activity and the SDK start, so initialisation sees empty
        // singletons.
        reset();
        UnityPlayer.messages.clear();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fixed ANDROID_ID, written through the activity's content resolver, gives the SDK the
        // same device ID in every test.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The SDK's events for the game arrive as GameObject.OnAdEvent(json), the form that
        // events() takes apart.
        PolyProxy.iniSDK("GameObject", "OnAdEvent");
    }

    /** The SDK keeps its state in statics, which outlive one Robolectric test: each test starts it anew. */
    public static void reset() throws Exception {
        // Watchdogs and retries that an earlier test left on the SDK's worker would fire in this one.
        Field worker = AdThreadExecutor.class.getDeclaredField("handler");
        // The handler is null until the worker has been created; only an existing one has its
        // pending callbacks and messages dropped.
        worker.setAccessible(true);
        if (worker.get(null) != null) {
            ((Handler) worker.get(null)).removeCallbacksAndMessages(null);
        }
        // Clears the proxy's activity, then nulls the load manager and reward-ad singletons and
        // gives the strategy's own static reference whatever getInstance returns once the old
        // instance is gone.
        BaseProxy.sActivity = null;
        set(AdLoadManager.class, "instance", null);
        set(ParallelRequestStrategy.class, "adLoadManager", AdLoadManager.getInstance());
        set(UPRewardVideoAd.class, "instance", null);
        // Cached strategies, queued registry requests and per-placement interstitials are emptied
        // in place.
        AdInstanceFactory.instances.clear();
        Field requests = AdapterRegistry.class.getDeclaredField("requests");
        requests.setAccessible(true);
        ((List<?>) requests.get(AdapterRegistry.getInstance())).clear();
        Field interstitials = UPInterstitialAd.class.getDeclaredField("instances");
        interstitials.setAccessible(true);
        ((Map<?, ?>) interstitials.get(null)).clear();
        RecommendedAdEngine.getInstance().release();
    }

    /**
     * Sets a static field whatever its access; passing null clears a singleton.
     */
    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("playable.host");
        System.clearProperty("playable.recommend.host");
        server.shutdown();
    }

    /** Waits up to 10 s, moving the SDK's clock on by up to 50 s, so that a task the SDK is about to schedule runs too. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1000 rounds, each sleeping 10 ms of real time for worker threads and idling 50 ms of
        // shadow time; the closing check fails the test if the condition never held.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.call());
    }

    /** The game's events as "event value adapter". */
    private static List<String> events() throws Exception {
        List<String> events = new ArrayList<>();
        // Iterates over a copy, so messages added meanwhile do not disturb the loop.
        for (String message : new ArrayList<>(UnityPlayer.messages)) {
            // Strips the GameObject.OnAdEvent( prefix and the closing parenthesis to leave the
            // JSON; for example, event reward_didopen with value level_end and adapter
            // playableads_inner becomes one line, and each message must carry all three keys or
            // getString throws.
            JSONObject event = new JSONObject(message.substring("GameObject.OnAdEvent(".length(), message.length() - 1));
            events.add(event.getString("event") + " " + event.getString("value") + " " + event.getString("adapter"));
        }
        return events;
    }

    /**
     * Builds the playable ad activity from the next Intent the SDK started.
     */
    private static ActivityController<PlayableActivity> openedAd() {
        return Robolectric.buildActivity(PlayableActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    @Test
    public void rewardVideoPreloadsPlaysAndRefillsWhenTheGameIsBack() throws Exception {
        waitFor(PolyProxy::isRewardReady);
        PolyProxy.showRewardVideo("level_end");
        // The ad is given 100 ms and then two taps on its touch area, after which the events below
        // include the reward.
        ActivityController<PlayableActivity> screen = openedAd();
        advance(100);
        tap(touchArea(screen.get()));
        tap(touchArea(screen.get()));
        // Closing the screen is what produces reward_didclose.
        screen.pause().stop().destroy();
        advance(100);
        assertEquals(Arrays.asList("reward_didopen level_end playableads_inner", "reward_didgiven level_end playableads_inner",
                "reward_didclose level_end playableads_inner"), events());
        // Releasing the closed ad keeps it while it is ready again with the network's next ad.
        assertTrue(PolyProxy.isRewardReady());

        // A reward video placement fills up at most once a minute.
        advance(61000);
        // Focus returning more than a minute after the last fill lets the placement load again.
        PolyProxy.onApplicationFocus(true);
        waitFor(PolyProxy::isRewardReady);
    }

    @Test
    public void interstitialIsPerPlacementAndTellsTheGameOfItsLoads() throws Exception {
        PolyProxy.setInterstitialCallbackAt("interstitial");
        // The test waits for the game to be told of this placement's successful load.
        waitFor(() -> events().contains("interstitial_didloadsuccess interstitial PlayableInnerInterstitialAdapter"));
        assertTrue(PolyProxy.isInterstitialReady("interstitial"));
        assertFalse(PolyProxy.isInterstitialReady("menu"));
        // Showing the placement that has no loaded ad reports interstitial_didfail with an empty
        // adapter; the ready one reports didshow once its activity has opened.
        PolyProxy.showInterstitial("menu");
        PolyProxy.showInterstitial("interstitial");
        openedAd();
        advance(100);
        assertEquals(Arrays.asList("interstitial_didloadsuccess interstitial PlayableInnerInterstitialAdapter",
                "interstitial_didfail menu ", "interstitial_didshow interstitial playableads_inner"), events().subList(0, 3));
    }

    /**
     * Builds an interstitial placement of ScriptedInterstitialAdapter units in group 1, each
     * unit's platform named like the unit, in the given order, then starts loading it;
     * placement("failing", "fail-1", "ok-1") gives two ads.
     */
    private static RequestStrategy placement(String id, String... units) throws Exception {
        StringBuilder ads = new StringBuilder();
        for (String unit : units) {
            // A comma goes only before units after the first.
            ads.append(ads.length() == 0 ? "" : ",").append("{\"adapter\":\"ScriptedInterstitialAdapter\",\"platform\":\"")
                    .append(unit).append("\",\"unit\":\"").append(unit).append("\",\"groupId\":1}");
        }
        RequestStrategy strategy = AdInstanceFactory.process(new AdRequest(AdType.INTERSTITIAL,
                new JSONObject("{\"id\":\"" + id + "\",\"ads\":[" + ads + "]}")));
        strategy.load(UPAdsSdk.getContext());
        return strategy;
    }

    @Test
    public void aFailingOrSilentAdFallsBackToTheNextOfItsGroupAndIsRetried() throws Exception {
        RequestStrategy failing = placement("failing", "fail-1", "ok-1");
        RequestStrategy silent = placement("silent", "silent-2", "ok-2");
        // fail-1 fails, so ok-1 behind it loads and is the only ready ad; silent-2 never answers,
        // so ok-2 is not tried yet.
        waitFor(() -> failing.getReadyPlatformIds().equals(Collections.singleton("ok-1")));
        assertTrue(ScriptedInterstitialAdapter.loads.containsAll(Arrays.asList("fail-1", "ok-1", "silent-2")));
        assertFalse(ScriptedInterstitialAdapter.loads.contains("ok-2"));
        assertTrue(silent.getReadyPlatformIds().isEmpty());

        // The shipped config retries a failed ad after 10 s; a load with no answer fails after 60 s.
        advance(10000);
        // 10 s after its failure fail-1 is loaded a second time.
        waitFor(() -> Collections.frequency(ScriptedInterstitialAdapter.loads, "fail-1") == 2);
        // 50 s more bring silent-2 to 60 s, its time-out, after which ok-2 is loaded and ready.
        advance(50000);
        waitFor(() -> silent.getReadyPlatformIds().equals(Collections.singleton("ok-2")));
    }

    @Test
    public void anAdWithoutAnAppKeyFailsAtOnce() throws Exception {
        // The playable ad here has no app key, and ok-3 behind it in the same group is expected to
        // become ready.
        RequestStrategy keyless = AdInstanceFactory.process(new AdRequest(AdType.INTERSTITIAL, new JSONObject(
                "{\"id\":\"keyless\",\"ads\":[{\"adapter\":\"PlayableInterstitialAdapter\",\"platform\":\"playable\","
                        + "\"unit\":\"p\",\"groupId\":1},{\"adapter\":\"ScriptedInterstitialAdapter\",\"platform\":\"ok-3\","
                        + "\"unit\":\"ok-3\",\"groupId\":1}]}")));
        keyless.load(UPAdsSdk.getContext());
        waitFor(() -> keyless.getReadyPlatformIds().equals(Collections.singleton("ok-3")));

        final List<String> failed = new ArrayList<>();
        PlayableRewardAdapter reward = PlayableRewardAdapter.create(UPAdsSdk.getContext());
        reward.setAdInfo(AdInfo.fromJson(new JSONObject("{\"adapter\":\"PlayableRewardAdapter\",\"platform\":\"p\",\"unit\":\"r\"}")));
        // The error must arrive during load itself, since failed is checked as soon as load
        // returns, without waiting.
        reward.load(new AdLoadCallback<String>() {
            @Override public void onLoaded(String ad) { }
            @Override public void onError(String ad, String message) { failed.add(ad); }
            @Override public void onRevenue(String ad, double revenue) { }
        });
        assertEquals(1, failed.size());
    }

    @Test
    public void aNewLoadOfAnAdIsTimedFromItsOwnStart() throws Exception {
        final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
        // The callback is keyed by the ad's two names joined by an underscore, here both once-1.
        AdLoadManager.getInstance().addCallback("once-1_once-1", new AdLoadCallback<AdInfo>() {
            @Override public void onLoaded(AdInfo ad) { }
            @Override public void onError(AdInfo ad, String message) { errors.add(message); }
            @Override public void onRevenue(AdInfo ad, double revenue) { }
        });
        placement("flaky", "once-1");
        waitFor(() -> ScriptedInterstitialAdapter.loads.contains("once-1"));
        // Timeline: the first load fails with no fill and is loaded again at 10 s; at 62 s the
        // first load would be past its 60 s, but the second has run only 52 of its 60, so just one
        // error is in yet, and waitFor's idling then reaches the second time-out.
        advance(10000);
        waitFor(() -> Collections.frequency(ScriptedInterstitialAdapter.loads, "once-1") == 2);
        // Past the first load's 60 s the second, 10 s younger, has not timed out yet.
        advance(52000);
        assertEquals(Arrays.asList("no fill"), errors);
        waitFor(() -> errors.size() == 2);
        assertEquals(Arrays.asList("no fill", "adapter load time out"), errors);
    }

    @Test
    public void frequencyLimitHoldsShowsBackUntilTheStartDelayAndWithinTheDailyCap() throws Exception {
        // startDelay 30000 ms and dailyCap 1 allow no show before 30 s, then exactly one show.
        AdRequest capped = new AdRequest(AdType.REWARDVIDEO,
                new JSONObject("{\"id\":\"capped\",\"frequency\":{\"startDelay\":30000,\"dailyCap\":1}}"));
        assertFalse(FrequencyCap.canShow(capped));
        advance(30000);
        assertTrue(FrequencyCap.canShow(capped));
        FrequencyCap.recordShow(capped);
        assertFalse(FrequencyCap.canShow(capped));
    }
}
