/*
 * Keeps a whitelist of session cookies in a synchronized in-memory map and mirrors them into
 * SharedPreferences when a Context is available. setCookies splits a cookie header on ';', keeps
 * segments whose trimmed name is in SESSION_KEYS and stores the untrimmed segment under that name.
 * getCookies joins the map's segments with ';'. When the map is empty, it rebuilds the string from
 * the persisted keys instead.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionCookieStore {
    private Map<String, String> cookies;
    private SharedPreferences prefs;
    private static final String[] SESSION_KEYS = {"odin_tt", "login_id", "ttreq", "bd_oauth_id", "install_id", "sid_guard", "sessionid", "uid_tt", "login_flag", "sid_tt"};
    private static final List<String> KEY_LIST = Arrays.asList(SESSION_KEYS);

    public SessionCookieStore() {
        initPrefs();
        cookies = Collections.synchronizedMap(new HashMap<String, String>());
    }

    private void initPrefs() {
        Context context = SdkConfig.getInstance().getContext();
        if (context != null) {
            prefs = context.getSharedPreferences("game_persis", Context.MODE_PRIVATE);
        }
    }

    public String getCookies() {
        String ret = null;
        if (cookies != null && !cookies.isEmpty()) {
            StringBuilder joined = new StringBuilder();
            // The countdown leaves the separator off the last entry, so two entries give
            // "x=1;y=2".
            int i = cookies.size();

            for (Map.Entry<String, String> record : cookies.entrySet()) {
                joined.append(record.getValue());
                if (i != 1) {
                    joined.append(";");
                }

                --i;
            }

            ret = joined.toString();
        } else if (prefs != null) {
            StringBuilder joined = new StringBuilder();

            // Empty or missing keys are skipped, and separators go only between found values.
            for (int i = 0; i < SESSION_KEYS.length; ++i) {
                String localCookie = this.prefs.getString(SESSION_KEYS[i], "");
                if (!TextUtils.isEmpty(localCookie)) {
                    if (joined.length() > 0) {
                        joined.append(";");
                    }
                    joined.append(localCookie);
                }
            }

            ret = joined.toString();
        }

        return ret;
    }

    public void setCookies(String cookieString) {
        if (!TextUtils.isEmpty(cookieString)) {
            // Once all ten whitelisted names are held, the method returns at once, so later values
            // for those names no longer replace the stored ones.
            if (cookies.size() == KEY_LIST.size()) {
                return;
            }

            try {
                String[] cookieList = cookieString.split(";");
                SharedPreferences.Editor edit = null;
                if (prefs != null) {
                    edit = prefs.edit();
                }
                int n = cookieList.length;

                for (int j = 0; j < n; ++j) {
                    String cookie = cookieList[j];
                    // Segments without exactly one '=' are dropped. For "sessionid=xyz; Path=/;
                    // HttpOnly" only "sessionid=xyz" survives, since Path is not whitelisted and
                    // HttpOnly splits into one part.
                    String[] nameValuePair = cookie.split("=");
                    if (nameValuePair.length == 2) {
                        if (!TextUtils.isEmpty(nameValuePair[0]) && !TextUtils.isEmpty(nameValuePair[1])) {
                            String cookieKey = nameValuePair[0].trim();
                            if (KEY_LIST.indexOf(cookieKey) > -1) {
                                // The stored value keeps its leading space: "a=1; sid_tt=abc"
                                // stores " sid_tt=abc" under key sid_tt.
                                cookies.put(cookieKey, cookie);
                                if (edit != null) {
                                    edit.putString(cookieKey, cookie);
                                }
                            }
                        }
                    }
                }

                if (edit != null) {
                    edit.apply();
                }
            } catch (Exception ignored) {
            }
        }

    }
}
