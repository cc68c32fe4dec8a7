/*
 * Sends named third-party events through AppLog under the app id given at construction. An
 * optional type string and a non-zero error code are attached as JSON parameters. A static table
 * maps negative error codes to message resource names.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
    private String appId;
    private boolean enabled;

    public EventReporter(String appId) {
        this.appId = appId;
        this.enabled = true;
    }

    public void reportEvent(Context context, String eventName, String eventType) {
        // Error code 0 means "no error", so this form never sends an error_code field.
        reportEvent(context, eventName, eventType, 0);
    }

    public void reportEvent(Context context, String eventName, String eventType, int errorCode) {
        // Events without a context or a name are dropped without any report.
        if (context == null || TextUtils.isEmpty(eventName)) {
            return;
        }

        JSONObject eventParams = new JSONObject();
        try {
            if (!TextUtils.isEmpty(eventType)) {
                eventParams.put("event_type_value", eventType);
            }
            // A JSON failure is only printed, and the event still goes out with whatever fields
            // were set.
            if (errorCode != 0) {
                eventParams.put("error_code", errorCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppLog.onThirdPartyEvent(context, appId, eventName, eventParams);
    }

    public static class ErrorMessages {
        /**
         * A public mutable static map, filled once at class load; a code not listed looks up to
         * null.
         */
        public static Map<Integer, String> messages = new HashMap<>();

        static {
            messages.put(-1, "douyin_common_error");
            messages.put(-2, "douyin_user_cancel_error");
            messages.put(-3, "douyin_send_fail");
            messages.put(-4, "douyin_auth_denied");
            messages.put(-5, "douyin_unsupported");
            messages.put(-1001, "douyin_app_un_installed");
            messages.put(-1002, "douyin_app_un_sup");
        }
    }
}
