/*
 * Checks that the bridge's advertising-ID lookup and its toast call reach the game, by reading
 * what lands in UnityPlayer.messages. Each test clears those messages and sets up MainActivity
 * first, then calls the bridge, and polls the main looper until an answer is recorded.
 */
package com.syvivia.getgaidlib;

import android.os.Looper;

import com.cybevex.jrtt.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.UnityHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Unity2AndroidTest {

    @Before
    public void startGame() {
        // awaitGaId returns the first recorded message, so messages left from an earlier test
        // would be taken as this test's answer.
        UnityPlayer.messages.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The message the game got through AndroidCallback.getGaIdFromAndroid, once it has come. */
    private static String awaitGaId() throws InterruptedException {
        // Polls up to 200 rounds of 10 ms, about 2 s, idling the main looper each round so that an
        // answer posted there is delivered.
        for (int i = 0; i < 200 && UnityPlayer.messages.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return UnityPlayer.messages.get(0);
    }

    @Test
    public void gaIdReachesTheGameFromPlayServices() throws Exception {
        // Only this test sets up the device, and it expects an ID; the next test skips it and
        // expects null.
        UnityHost.setUpDevice();
        assertTrue(new Unity2Android().getGaId("x"));
        String message = awaitGaId();
        // The pattern accepts 36 lowercase hex digits and dashes, the length of a hyphenated UUID;
        // the message itself is the failure text.
        assertTrue(message, message.matches("AndroidCallback\\.getGaIdFromAndroid\\([0-9a-f-]{36}\\)"));
    }

    @Test
    public void gaIdIsNullWithoutPlayServices() throws Exception {
        assertTrue(new Unity2Android().getGaId("x"));
        assertEquals("AndroidCallback.getGaIdFromAndroid(null)", awaitGaId());
    }

    @Test
    public void gaIdIsNullWhenTheLookupFails() throws Exception {
        // With no current activity the test expects a null answer rather than no message at all.
        UnityPlayer.currentActivity = null;
        assertTrue(new Unity2Android().getGaId("x"));
        assertEquals("AndroidCallback.getGaIdFromAndroid(null)", awaitGaId());
    }

    @Test
    public void toastFromTheGameThreadShowsOnTheUiThread() throws Exception {
        final Unity2Android bridge = new Unity2Android();
        // showToast is called from a separate thread, the way the game would call it, to check the
        // hand-over to the UI thread.
        Thread game = new Thread(new Runnable() {
            @Override
            public void run() {
                bridge.showToast("hello");
            }
        });
        game.start();
        game.join();
        // join guarantees the toast was posted before this idle runs it on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // Besides the toast, a fixed greeting goes to the game's FromAndroid method on the object
        // named Main Camera.
        assertEquals("Main Camera.FromAndroid(hello unity i'm android)", UnityPlayer.messages.get(0));
        assertNotEquals(0, ShadowToast.shownToastCount());
    }
}
