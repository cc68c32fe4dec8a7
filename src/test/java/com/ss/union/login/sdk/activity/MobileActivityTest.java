/*
 * Robolectric tests of MobileActivity, which chooses its flow from the flow_type extra. Flow 16
 * hosts the video share fragment, a screen with no flow finishes at once with -1, a leftward swipe
 * on the overlay finishes it, and a saved night-mode setting recolours the root.
 */
package com.ss.union.login.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.ss.union.gamecommon.fragment.BaseFragment;
import com.ss.union.sdk.videoshare.fragment.VideoShareFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.SdkTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MobileActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The SDK is started from a plain activity first. MobileActivity is then built with the extras
     * and taken through setup, and the main looper is idled so posted work has run before the test
     * looks.
     */
    private ActivityController<MobileActivity> open(Intent extras) throws Exception {
        SdkTestSupport.start(Robolectric.buildActivity(Activity.class).setup().get());
        Intent intent = new Intent(app, MobileActivity.class).putExtras(extras);
        ActivityController<MobileActivity> screen = Robolectric.buildActivity(MobileActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Looks up a view id by name in the app's package; getIdentifier gives 0 when no such id
     * exists.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void flowSixteenSharesTheVideoThroughItsFragment() throws Exception {
        ActivityController<MobileActivity> screen = open(new Intent().putExtra("flow_type", 16).putExtra("video_path", "/sdcard/v.mp4"));
        MobileActivity activity = screen.get();
        BaseFragment fragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(id(activity, "fragment_container"));
        assertTrue(fragment instanceof VideoShareFragment);
        assertTrue(fragment.isResumed());
        Button share = (Button) fragment.getView();
        assertEquals("Share", share.getText().toString());
        // Clicking Share is expected to show a toast with this exact Chinese text and to finish
        // the screen with RESULT_CANCELED.
        share.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还没有抖音哦，请下载最新版本后进行分享", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void anotherFlowFinishesWithItsResult() throws Exception {
        // With no flow_type the screen finishes during setup with -1, which is Activity.RESULT_OK.
        MobileActivity activity = open(new Intent()).get();
        assertTrue(activity.isFinishing());
        assertEquals(-1, shadowOf(activity).getResultCode());
    }

    @Test
    public void swipeLeftGoesBack() throws Exception {
        MobileActivity activity = open(new Intent().putExtra("flow_type", 16)).get();
        View overlay = activity.findViewById(id(activity, "swipe_overlay"));
        // A drag from x 400 down to 100 in steps of 100, with y drifting only 6 pixels, is a
        // 300-pixel swipe to the left, and it finishes the screen with -1.
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 102, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 104, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 106, 0));
        assertTrue(activity.isFinishing());
        assertEquals(-1, shadowOf(activity).getResultCode());
    }

    @Test
    public void nightModeFromTheSettingsRecoloursTheScreen() throws Exception {
        // commit writes synchronously, so the setting is saved before the screen opens.
        app.getSharedPreferences("game_app_setting", Context.MODE_PRIVATE).edit().putBoolean("night_mode_toggled", true).commit();
        MobileActivity activity = open(new Intent().putExtra("flow_type", 16)).get();
        View root = activity.findViewById(id(activity, "root_view"));
        // With night mode on, the root's background is the opaque colour 0xFF202124.
        assertEquals(0xFF202124, ((ColorDrawable) root.getBackground()).getColor());
    }
}
