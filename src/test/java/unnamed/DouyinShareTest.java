/*
 * Checks the video-share flow. share builds a RecordConfig for the test activity with the given
 * file paths and passes it, with a callback, to the ScreenRecordController singleton; outcomes
 * records every success or failure code that callback gets. The target app is simulated by
 * installing a package at a chosen version code. Its answer comes as a broadcast, or by launching
 * the entry activity with result extras. Tracking events are read back from BaseAppLog.events, and
 * each sharing test first calls SdkTestSupport.start with the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cybevex.jrtt.MyAPPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DouyinShareTest {
    /**
     * JUnit makes a new instance for each test method, so these fields, and outcomes in
     * particular, start fresh in every test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> outcomes = new ArrayList<>();
    private final RecordCallback callback = new RecordCallback() {
        @Override
        public void onSuc(ShareErrorMessages result) {
            outcomes.add("suc " + result.getCode());
        }

        @Override
        public void onFail(ShareErrorMessages result) {
            outcomes.add("fail " + result.getCode());
        }
    };

    /**
     * Installs a package under the share target's package name with the given versionCode,
     * replacing any earlier install. The tests expect version 1 to be rejected and 100 to be
     * accepted.
     */
    private void installDouyin(int versionCode) {
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = "com.ss.android.ugc.aweme";
        douyin.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(douyin);
    }

    /**
     * Idles the main looper so that results posted by start arrive before the test checks them.
     */
    private void share(String... paths) {
        RecordConfig config = new RecordConfig();
        config.activity = activity;
        config.imagePaths.addAll(Arrays.asList(paths));
        config.callerClassName = MyAPPActivity.class.getName();
        ScreenRecordController.getInstance().start(callback, config);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Formats the newest event as its label, a space, then its params JSON.
     */
    private String lastEvent() throws Exception {
        return BaseAppLog.events.get(BaseAppLog.events.size() - 1).getString("label") + " "
                + BaseAppLog.events.get(BaseAppLog.events.size() - 1).getJSONObject("params");
    }

    @Test
    public void shareFailsWithoutASupportingDouyinOrWithoutPaths() throws Exception {
        SdkTestSupport.start(activity);
        share("/sdcard/a.mp4");
        assertEquals("您还没有抖音哦，请下载最新版本后进行分享", ShadowToast.getTextOfLatestToast());
        assertEquals("share_douyin_error_code {\"event_type_value\":\"douyin_app_un_installed\",\"error_code\":-1001}", lastEvent());
        // The three failures are, in order: no app installed (-1001), an app too old at version 1
        // (-1002), and no paths with a new enough app (-1003).
        installDouyin(1);
        share("/sdcard/a.mp4");
        installDouyin(100);
        share();
        assertEquals(Arrays.asList("fail -1001", "fail -1002", "fail -1003"), outcomes);
    }

    @Test
    public void shareGoesToDouyinAndItsStayBroadcastIsASuccess() throws Exception {
        SdkTestSupport.start(activity);
        installDouyin(100);
        share("/sdcard/a.mp4");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.ss.android.ugc.aweme", sent.getPackage());
        assertEquals(Arrays.asList("/sdcard/a.mp4"), sent.getStringArrayListExtra("douyin.paths"));
        assertEquals("com.cybevex.jrtt/com.ss.union.sdk.videoshare.activity.BdEntryActivity", sent.getStringExtra("douyin.entry"));
        assertEquals("share_douyin {\"event_type_value\":\"douyin_share_type_video\"}", lastEvent());

        // The receiver for the stay action must be registered with RECEIVER_EXPORTED, as the
        // assertion message says, because the broadcast comes from the other app.
        boolean exported = false;
        for (ShadowApplication.Wrapper receiver : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            exported |= receiver.intentFilter.hasAction("com.aweme.opensdk.action.stay.in.dy")
                    && (receiver.flags & Context.RECEIVER_EXPORTED) != 0;
        }
        assertTrue("the Douyin app's broadcast needs an exported receiver", exported);
        // The stay broadcast counts as success: the callback gets code 0, a success event is
        // logged, and the controller no longer holds the callback.
        activity.sendBroadcast(new Intent("com.aweme.opensdk.action.stay.in.dy"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("suc 0"), outcomes);
        assertEquals("share_douyin {\"event_type_value\":\"douyin_share_type_video_success\"}", lastEvent());
        assertNull(ScreenRecordController.getInstance().getCallback());
    }

    /**
     * Launches the result entry activity with the given extras, as the target app would; with null
     * it gets no extras.
     */
    private Activity answer(Intent extras) {
        Intent intent = new Intent(activity, com.ss.union.sdk.videoshare.activity.BdEntryActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        Activity entry = Robolectric.buildActivity(com.ss.union.sdk.videoshare.activity.BdEntryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return entry;
    }

    @Test
    public void shareResultScreenReportsTheAnswerAndReturnsToTheGame() throws Exception {
        SdkTestSupport.start(activity);
        installDouyin(100);
        share("/sdcard/a.mp4");
        // Type 4 with error_code 0 is a published share: a toast is shown, the caller class from
        // the config is started and the entry finishes. Later, error -2 is logged as a user
        // cancel, and launching without extras gives -202.
        Activity entry = answer(new Intent().putExtra("douyin.type", 4).putExtra("douyin.error_code", 0));
        assertEquals("内容发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MyAPPActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());

        share("/sdcard/a.mp4");
        answer(new Intent().putExtra("douyin.type", 4).putExtra("douyin.error_code", -2));
        assertEquals("share_douyin_error_code {\"event_type_value\":\"douyin_user_cancel_error\",\"error_code\":-2}", lastEvent());
        share("/sdcard/a.mp4");
        answer(null);
        assertEquals(Arrays.asList("suc 0", "fail -2", "fail -202"), outcomes);
        assertEquals("视频被UFO抓走了(>﹏<)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passThroughEntryClosesAtOnce() {
        // This entry activity finishes during setup even when it is given a result extra.
        Activity entry = Robolectric.buildActivity(com.ss.union.game.sdk.bdopen.BdEntryActivity.class,
                new Intent().putExtra("douyin.type", 4)).setup().get();
        assertTrue(entry.isFinishing());
    }
}
