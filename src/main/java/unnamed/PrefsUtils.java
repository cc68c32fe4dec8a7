/*
 * Saves an editor's changes with apply(), which writes to disk in the background.
 */
package unnamed;

import android.content.SharedPreferences;

public class PrefsUtils {
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
