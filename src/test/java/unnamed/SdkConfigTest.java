/*
 * Covers SDK startup and the paths that feed its settings and events. Startup should store the
 * options, avoid logging the device id, and map resource keys through CodeMap. It should also
 * install GameFeatureConfig as the settings instance and, after a short delay, write a device
 * record. Other tests check the signed request parameters, settings read from preferences and then
 * overridden by a server config message, and events reaching BaseAppLog as JSON. Each test starts
 * the SDK afresh through SdkTestSupport.start.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void initStoresTheOptionsAndStartsSettingsAppLogAndPlayTime() throws Exception {
        TelephonyManager phone = activity.getSystemService(TelephonyManager.class);
        // A known device id plus the READ_PHONE_STATE grant lets the SDK read the id, so the loop
        // below can check that no log line prints it.
        shadowOf(phone).setDeviceId("356938035643809");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SdkConfig sdk = SdkTestSupport.start(activity);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("356938035643809"));
        }
        assertEquals("appkey", sdk.getAppKey());
        assertEquals("jrtt", sdk.getChannel());
        // A key with no mapping gives 0.
        assertEquals(0, CodeMap.getValue("no_such_key"));
        assertEquals("appkey", sdk.getAppKey());
        assertEquals("douyinkey", sdk.getAppKeyDouyin());
        assertEquals("Game SDK", sdk.getSdkName());
        // login_toutiao maps to the resource id of the string named news_login_toutiao in the
        // app's package.
        assertEquals(activity.getResources().getIdentifier("news_login_toutiao", "string", activity.getPackageName()),
                CodeMap.getValue("login_toutiao"));
        assertTrue(BaseSettings.getInstance() instanceof GameFeatureConfig);
        assertTrue(GameFeatureConfig.getInstance().isPlayTimeEnabled());
        assertEquals("appkey", AppLog.getClientKey());
        // The device record appears after init returns, so this waits up to 100 × 10 ms for it.
        for (int i = 0; i < 100 && AppLogDeviceStore.getInstance(activity).queryLatest() == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull(AppLogDeviceStore.getInstance(activity).queryLatest());
    }

    @Test
    public void requestParamsCarryTheKeysAndASign() throws Exception {
        SdkConfig sdk = SdkTestSupport.start(activity);
        List<NameValue> params = new ArrayList<>();
        // Fills the given list in place; the test expects six name/value pairs in a fixed order.
        sdk.reportEvents(params, true);
        List<String> names = new ArrayList<>();
        for (NameValue p : params) {
            names.add(p.getName());
        }
        assertEquals("[client_key, client_key_douyin, sdk_version, package, timestamp, sign]", names.toString());
        assertEquals(new NameValue("client_key", "appkey"), params.get(0));
        // The sign, the sixth parameter, must be a single line with no newline inside it.
        assertFalse(params.get(5).getValue().contains("\n"));
    }

    @Test
    public void settingsAreReadWrittenAndTakeTheServerConfig() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Preferences are written before start so that startup reads them: night mode on, and the
        // float button flag at 0.
        app.getSharedPreferences("game_app_setting", Context.MODE_PRIVATE).edit()
                .putBoolean("night_mode_toggled", true).putInt("key_allow_game_float_btn", 0).commit();
        SdkTestSupport.start(activity);
        BaseSettings settings = BaseSettings.getInstance();
        assertTrue(settings.isNightModeToggled());

        ConfigRequest.Result result = new ConfigRequest.Result();
        result.success = true;
        result.config = new JSONObject("{\"play_time_enabled\":0,\"send_install_apps_interval\":600}");
        // Message what 10012 carries a successful ConfigRequest.Result to the settings handler, as
        // a server config reply would.
        settings.onMessage(Message.obtain(null, 10012, result));
        // The config's play_time_enabled of 0 switches play time off, where startup had it on.
        assertFalse(GameFeatureConfig.getInstance().isPlayTimeEnabled());
        assertEquals(600, settings.getSendInstallAppsInterval());
        // The missing key_allow_game_float_btn counts as 1, so the saved 0 is replaced.
        assertEquals(1, app.getSharedPreferences("game_app_setting", Context.MODE_PRIVATE).getInt("key_allow_game_float_btn", -1));
        // The new play_time_enabled value is also saved to preferences as false.
        assertFalse(app.getSharedPreferences("game_app_setting", Context.MODE_PRIVATE).getBoolean("play_time_enabled", true));
    }

    @Test
    public void eventsReachAppLogWithTheirJson() throws Exception {
        SdkTestSupport.start(activity);
        EventReporter reporter = new EventReporter("Light_GAME");
        // An event with a null context is dropped, which is why only two events are counted below.
        reporter.reportEvent(null, "dropped", "x");
        // The extra argument -3 ends up as error_code next to event_type_value in the event's
        // params.
        reporter.reportEvent(activity, "share_douyin_error_code", "douyin_send_fail", -3);
        // An empty value gives an empty params object, not an event_type_value of "".
        reporter.reportEvent(activity, "share_douyin", "");
        assertEquals(2, BaseAppLog.events.size());
        JSONObject event = BaseAppLog.events.get(0);
        // Each event records category umeng, the reporter's tag, and the event name as its label.
        assertEquals("umeng", event.getString("category"));
        assertEquals("Light_GAME", event.getString("tag"));
        assertEquals("share_douyin_error_code", event.getString("label"));
        assertEquals("{\"event_type_value\":\"douyin_send_fail\",\"error_code\":-3}", event.getJSONObject("params").toString());
        assertEquals("{}", BaseAppLog.events.get(1).getJSONObject("params").toString());
    }
}
