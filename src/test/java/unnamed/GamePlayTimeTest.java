/*
 * Checks the SDK's play-time reporting against Robolectric's simulated clock. A play period stored
 * five minutes before start should yield no event after 45 seconds and one sdk_play_time event at
 * 60 seconds. That event should have a 60000 ms duration, session number 2 and the stored start as
 * its session id. After ten more seconds, stopping the activity should give a second event of
 * about 10000 ms and empty the store. advance moves the clock, and awaitEvent waits for events
 * that may come from other threads.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's own clock (System.currentTimeMillis) follows Robolectric's, as its classes are instrumented here. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "unnamed")
public class GamePlayTimeTest {

    /**
     * Moves the main looper's clock one second per step rather than all at once, so each scheduled
     * poll runs at its own simulated time; the 15 ms real sleep gives work on other threads a
     * chance to run between steps.
     */
    private static void advance(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Thread.sleep(15);
        }
    }

    /**
     * Waits at most 1000 rounds of 10 ms, about ten seconds, idling the main looper each round
     * until at least count events exist, then returns the sdk_play_time params of the count-th one
     * (index count - 1).
     */
    private static JSONObject awaitEvent(int count) throws Exception {
        for (int i = 0; i < 1000 && BaseAppLog.events.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return BaseAppLog.events.get(count - 1).getJSONObject("params").getJSONObject("sdk_play_time");
    }

    @Test
    public void playPeriodFromTheStartedGameIsReportedOnceAMinuteAndClosedOnStop() throws Exception {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // Clears the SDK singletons and captured events before the stored period is written, so
        // nothing from an earlier test lands in BaseAppLog.events.
        SdkTestSupport.reset();
        // 300000 ms is five minutes back; this value is passed twice to insert, and its formatted
        // form is what the first event must carry as play_session_id.
        long stored = System.currentTimeMillis() - 300000;
        AppLogDeviceStore.getInstance(game.get()).insert(stored, stored);
        SdkTestSupport.start(game.get());
        Thread.sleep(100);
        advance(45);
        // At 45 simulated seconds a full minute has not passed, so nothing may have been sent yet.
        assertEquals(0, BaseAppLog.events.size());
        // Fifteen more seconds makes 60, the point at which the first report is expected, with a
        // duration of exactly 60000 ms.
        advance(15);
        JSONObject session = awaitEvent(1);
        assertEquals(60000, session.getLong("duration"));
        assertEquals(2, session.getLong("session_number"));
        assertEquals(DateUtil.format(new Date(stored), "yyyy-MM-dd HH:mm:ss"), session.getString("play_session_id"));

        // The recorder sends the event in the middle of its poll: let it finish, and schedule the next, first.
        Field handler = GamePlayTimeRecorder.class.getDeclaredField("handler");
        handler.setAccessible(true);
        // Polls for up to 500 × 10 ms for a message with what 1 on the recorder's static handler,
        // which is taken as the sign that the next poll has been queued.
        for (int i = 0; i < 500 && !((Handler) handler.get(null)).hasMessages(1); i++) {
            Thread.sleep(10);
        }
        advance(10);
        game.pause().stop();
        advance(1);
        JSONObject end = awaitEvent(2);
        // The delta of 1000 lets the closing duration be off by one simulated second either way
        // from the ten seconds played.
        assertEquals(10000, end.getLong("duration"), 1000);
        // The stored period may be removed off the main thread, so this waits up to about one
        // second before asserting that it is gone.
        for (int i = 0; i < 100 && AppLogDeviceStore.getInstance(game.get()).queryLatest() != null; i++) {
            Thread.sleep(10);
        }
        assertNull(AppLogDeviceStore.getInstance(game.get()).queryLatest());
    }
}
