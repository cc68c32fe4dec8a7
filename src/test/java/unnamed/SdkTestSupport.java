/*
 * Resets and restarts the SDK between Robolectric tests by reflection. reset stops and clears any
 * running play time recorder, nulls each listed singleton field, and empties the captured events.
 * start calls reset, then SdkConfig.init with fixed test keys and the jrtt channel, drains the
 * main looper and returns the new instance.
 */
package unnamed;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game SDK keeps its singletons in statics, which outlive one Robolectric test: each test starts it anew.
 */
public final class SdkTestSupport {
    /**
     * Each pair is a class name and its static instance field; if a field is renamed,
     * getDeclaredField throws NoSuchFieldException and every test that resets fails.
     */
    private static final String[][] SINGLETONS = {
            {"unnamed.SdkConfig", "instance"}, {"unnamed.BaseSettings", "instance"}, {"unnamed.AppLog", "instance"},
            {"unnamed.AppLogDeviceStore", "instance"}, {"unnamed.GamePeriodManager", "INSTANCE"},
            {"unnamed.SdkContextPrefs", "instance"}, {"unnamed.ConfigManager", "instance"},
            {"unnamed.ScreenRecordController", "instance"}};

    public static void reset() throws Exception {
        Field recorder = GamePlayTimeRecorder.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        if (recorder.get(null) != null) {
            ((GamePlayTimeRecorder) recorder.get(null)).stopRecorder();
            recorder.set(null, null);
        }
        for (String[] singleton : SINGLETONS) {
            Field f = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        BaseAppLog.events.clear();
    }

    /** Starts the SDK as the game does, from its running activity. */
    public static SdkConfig start(Activity activity) throws Exception {
        reset();
        SdkConfig.init(activity, new SdkOptions.Builder("appkey", "douyinkey", "adkey").channel("jrtt").build());
        // Runs main-thread work queued during init, so tests see a finished setup.
        shadowOf(Looper.getMainLooper()).idle();
        return SdkConfig.getInstance();
    }
}
