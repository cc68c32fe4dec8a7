/*
 * Robolectric tests of the playable ad screen and its scene player. Each test builds a
 * PlayableAdModel whose two scenes are backed by small files in a temporary folder. open()
 * launches that model through DefaultPlayableAdLauncher, with the RecordingListener registered in
 * PlayableAdManager under the model's receiverAction. Time is moved with advance(), touches are
 * made with tap() on the top view of the current scene layer, and tracking is checked through
 * ShadowLog entries tagged "UpTracking". One test also uses a MockWebServer to see tracker pings.
 */
package com.sw.playablead.scene.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sw.playablead.app.RecordingListener;
import com.sw.playablead.scene.models.DrawnModel;
import com.sw.playablead.scene.models.GestureModel;
import com.sw.playablead.scene.models.PlayableAdModel;
import com.sw.playablead.scene.models.SceneModel;
import com.sw.playablead.scene.models.TouchableAreaModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import unnamed.DefaultPlayableAdLauncher;
import unnamed.PlayableAdManager;
import unnamed.SceneCallback;
import unnamed.ScenePlayerController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayableActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept after open() so a test can drive the lifecycle with pause(), resume() and destroy().
     */
    private ActivityController<PlayableActivity> controller;
    private final RecordingListener listener = new RecordingListener();
    private final List<String> events = listener.events;

    @Before
    public void device() {
        // Every scene video plays for one second on this device.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * An area with x, y, w and height set to 0, 0, 1 and 1, carrying one type-0 gesture whose
     * action is the given number.
     */
    private static TouchableAreaModel tapArea(int action) {
        TouchableAreaModel area = new TouchableAreaModel();
        area.x = 0;
        area.y = 0;
        area.w = 1;
        area.height = 1;
        GestureModel tap = new GestureModel();
        tap.type = 0;
        tap.action = action;
        area.gestures = Arrays.asList(tap);
        return area;
    }

    /**
     * Writes 16 zero bytes under the scene's name in the temp folder, so the model's resourceDir
     * holds a file for it. The loops argument is stored as isReward. The area list is a mutable
     * copy.
     */
    private SceneModel scene(int index, String name, boolean loops, TouchableAreaModel area) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), name))) {
            out.write(new byte[16]);
        }
        SceneModel scene = new SceneModel();
        scene.index = index;
        scene.name = name;
        scene.isReward = loops;
        scene.touchableAreas = new ArrayList<>(Arrays.asList(area));
        scene.drawnModels = new ArrayList<DrawnModel>();
        return scene;
    }

    /** A reward ad: an intro that loops until tapped, then the end scene, whose tap closes. */
    private PlayableAdModel model(int minPlaySeconds) throws Exception {
        return model(minPlaySeconds, -5);
    }

    /**
     * resourceDir and tempDir both point at the temp folder where scene() wrote the files.
     * receiverAction is the key that open() registers the listener under. The intro has index 1
     * and isReward true and uses introAction. The end scene has index -5, the intro's default tap
     * target, and its tap action is -2.
     */
    private PlayableAdModel model(int minPlaySeconds, int introAction) throws Exception {
        PlayableAdModel model = new PlayableAdModel();
        model.name = "demo";
        model.adType = 1;
        model.playableType = 1;
        model.traceTarget = 1;
        model.orientation = 1;
        model.aspectRatio = 16 / 9.0;
        model.widthScale = 1;
        model.heightScale = 1;
        model.minPlaySeconds = minPlaySeconds;
        model.playDuration = 30;
        model.closeDelay = 5;
        model.receiverAction = "placement-1";
        model.adKey = "ad-1";
        model.traceConfig = "ad-1";
        model.resourceDir = folder.getRoot().getPath();
        model.tempDir = folder.getRoot().getPath();
        model.scenes = new ArrayList<>(Arrays.asList(scene(1, "intro.mp4", true, tapArea(introAction)), scene(-5, "end.mp4", false, tapArea(-2))));
        return model;
    }

    /** Opens the ad as the SDK does, through its launcher. */
    private Activity open(PlayableAdModel model) {
        // The manager is initialised and the listener is registered under receiverAction before
        // launching, so display, reward and close callbacks reach the RecordingListener.
        PlayableAdManager.getInstance().init(RuntimeEnvironment.getApplication());
        PlayableAdManager.getInstance().addListener(model.receiverAction, listener);
        DefaultPlayableAdLauncher launcher = new DefaultPlayableAdLauncher();
        launcher.setModel(model);
        assertTrue(launcher.isReady());
        launcher.launch();
        // launch() only records the intent. The activity is then built with setup(), which runs
        // create, start and resume, and 100 ms are advanced so the first scene is up.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(PlayableActivity.class, intent).setup();
        advance(100);
        return controller.get();
    }

    /**
     * Moves the main looper clock in 10 ms steps, so timers due at times in between run in order.
     * The total is rounded up to whole steps: advance(25) runs steps at 0, 10 and 20, which makes
     * 30 ms.
     */
    public static void advance(long ms) {
        for (long done = 0; done < ms; done += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
    }

    /** The touch area of the scene now on screen. */
    public static View touchArea(Activity activity) {
        // The layer is found by its resource name at run time.
        ViewGroup layer = activity.findViewById(activity.getResources().getIdentifier("playable_scene_layer", "id", activity.getPackageName()));
        for (int i = 0; i < layer.getChildCount(); i++) {
            View child = layer.getChildAt(i);
            // The first child of the layer that is a ViewGroup, is not the video view and has
            // children holds the touch area. Its last, topmost child is returned. If no child
            // matches, the result is null.
            if (child instanceof ViewGroup && !(child instanceof com.sw.playablead.exoplayer2.ui.SimpleExoPlayerView)
                    && ((ViewGroup) child).getChildCount() > 0) {
                return ((ViewGroup) child).getChildAt(((ViewGroup) child).getChildCount() - 1);
            }
        }
        return null;
    }

    /**
     * A down at (5, 5) and an up 50 ms later form a single tap. The following 100 ms let posted
     * gesture handling run.
     */
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        advance(100);
    }

    /**
     * The key must be followed by a space. So, for example, "_NEW_PA_SHOW" does not match a
     * message that starts "_NEW_PA_SHOWOK ...".
     */
    private static boolean tracked(String key) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UpTracking")) {
            if (item.msg.startsWith(key + " ")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loopingSceneRepeatsUntilTappedThenTheEndSceneClosesWithTheReward() throws Exception {
        Activity activity = open(model(0));
        assertEquals(Arrays.asList("displayed"), events);
        // Five seconds is five runs of the one-second intro, and no scene change has been tracked
        // yet, so the intro keeps looping.
        advance(5000);
        assertFalse(tracked("_NEW_PA_SHOWOK"));
        // Back is pressed while the intro plays and does not finish the screen.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());

        // The intro's tap moves to the end scene, which is when SHOWOK is tracked.
        tap(touchArea(activity));
        assertTrue(tracked("_NEW_PA_SHOWOK"));
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        tap(touchArea(activity));
        assertTrue(activity.isFinishing());
        // The screen is driven to destroy so that the closed callback follows the reward.
        controller.pause().stop().destroy();
        advance(10);
        assertEquals(Arrays.asList("displayed", "reward", "closed"), events);
        assertTrue(tracked("_NEW_PA_CLOSE"));
    }

    @Test
    public void theEndSceneComesWhenThePlayDurationIsOverAcrossPauses() throws Exception {
        // playDuration is 30 s. At the first check about 11.1 s have passed (0.1 s + 1 s + 10 s),
        // so there is no end scene yet. The last 25 s alone are under 30 s, so the end scene can
        // only arrive if time played before the pauses still counts toward the limit.
        open(model(0));
        advance(1000);
        controller.pause().resume();
        advance(10000);
        assertFalse(tracked("_NEW_PA_SHOWOK"));
        controller.pause().resume();
        advance(25000);
        assertTrue(tracked("_NEW_PA_SHOWOK"));
    }

    @Test
    public void theEndOfPlaybackIsToldOnce() throws Exception {
        PlayableAdModel model = model(0);
        // Only the non-looping end scene is left, and the controller is built directly on a plain
        // Activity without the launcher.
        model.scenes = new ArrayList<>(Arrays.asList(scene(-5, "end.mp4", false, tapArea(-2))));
        ScenePlayerController player = new ScenePlayerController(Robolectric.buildActivity(Activity.class).setup().get(), model);
        final List<String> told = new ArrayList<>();
        player.setListener(new SceneCallback() {
            @Override
            public void onSceneChanged(SceneModel sceneModel) {
            }

            @Override
            public void onPlaybackEnded() {
                told.add("ended");
            }
        });
        player.attachPlayer();
        player.play();
        // Two seconds is twice the one-second video, so a repeated end notice would show up as a
        // second entry.
        advance(2000);
        assertEquals(Arrays.asList("ended"), told);
        player.release();
    }

    @Test
    public void closingBeforeTheMinimumPlayTimeAsksFirstAndGivesNoReward() throws Exception {
        // The minimum play time is 30 s and the intro's tap action is -2, so tapping at once asks
        // for confirmation instead of closing.
        Activity activity = open(model(30, -2));
        tap(touchArea(activity));
        // The confirmation view is looked up by its resource name. The non-null check proves that
        // the prompt appeared.
        View exit = activity.findViewById(activity.getResources().getIdentifier("cancel", "id", activity.getPackageName()));
        assertNotNull(exit);
        exit.performClick();
        advance(100);
        // Choosing cancel leaves the ad playing.
        assertFalse(activity.isFinishing());
        tap(touchArea(activity));
        activity.findViewById(activity.getResources().getIdentifier("close", "id", activity.getPackageName())).performClick();
        advance(10);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        advance(10);
        // Closing early gives noReward with its reason in place of reward, then closed.
        assertEquals(Arrays.asList("displayed", "noReward 试玩时间不够!", "closed"), events);
    }

    /**
     * Polls for at most about 5 s, idling the main looper between checks. It fails with the list
     * of paths seen so far.
     */
    private static void awaitPing(List<String> pinged, String path) throws InterruptedException {
        for (int i = 0; i < 500 && !pinged.contains(path); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pinged.toString(), pinged.contains(path));
    }

    @Test
    public void trackersArePingedAndTheTouchTraceIsSent() throws Exception {
        // Synchronized because the dispatcher adds paths from the server's thread.
        final List<String> pinged = Collections.synchronizedList(new ArrayList<String>());
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                pinged.add(request.getPath());
                // /impression answers with a 302 to /impression/seen, so seeing the second path
                // proves that the impression ping followed the redirect.
                return request.getPath().equals("/impression")
                        ? new MockResponse().setResponseCode(302).setHeader("Location", "/impression/seen") : new MockResponse();
            }
        });
        server.start();
        // The intro's tap action is -1, which the test pairs with the click URL and click
        // trackers.
        PlayableAdModel model = model(0, -1);
        model.impressionTrackers = Arrays.asList(server.url("/impression").toString());
        model.clickTrackers = Arrays.asList(server.url("/click").toString());
        model.clickUrl = "https://example.com/app";
        // Without a resolver for this ACTION_VIEW intent, Robolectric's package manager would find
        // no activity for the click URL.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(model.clickUrl)), browser);
        Activity activity = open(model);
        awaitPing(pinged, "/impression/seen");
        tap(touchArea(activity));
        awaitPing(pinged, "/click");
        // The tap must have started a view intent for the click URL.
        assertEquals("https://example.com/app", shadowOf(activity).getNextStartedActivity().getDataString());
        advance(10);
        assertTrue(events.contains("clicked"));
        // This runs well past the 30 s playDuration, after which the touch trace entry is expected
        // in the tracking log.
        advance(30000);
        assertTrue(tracked("_NEW_PA_ACTION"));
        server.shutdown();
    }
}
