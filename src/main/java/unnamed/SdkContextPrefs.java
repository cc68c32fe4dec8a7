/*
 * Lazily opens, once per process, the SharedPreferences file "sp_game_sdk_context" and keeps it in
 * a public static singleton. Only the Context from the first call is used.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SdkContextPrefs {
    public static SdkContextPrefs instance;
    private SharedPreferences prefs;

    private SdkContextPrefs(Context context) {
        super();
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences("sp_game_sdk_context", 0);
    }

    public static SdkContextPrefs getInstance(Context context) {
        if(SdkContextPrefs.instance == null) {
            synchronized(ScreenRecordController.class) {
                if(SdkContextPrefs.instance == null) {
                    SdkContextPrefs.instance = new SdkContextPrefs(context);
                }
            }
        }

        return SdkContextPrefs.instance;
    }
}
