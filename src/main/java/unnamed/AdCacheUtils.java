package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class AdCacheUtils {
    /** The number with two decimals, as the touch trace sends it. */
    public static String formatFloat(float value) {
        // Locale.US keeps the dot as the decimal mark in any device language: 3.14159f gives
        // "3.14".
        return String.format(Locale.US, "%.2f", value);
    }

    /** The members of a JSON object; null when the text is no JSON object. */
    public static HashMap<String, Object> parseParams(String json) {
        // Any failure, null text included, gives null, not an empty map.
        try {
            JSONObject object = new JSONObject(json);
            HashMap<String, Object> params = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, object.get(key));
            }
            return params;
        } catch (Exception e) {
            return null;
        }
    }

    /** Deletes the file or the folder with all it holds. */
    public static void deleteFile(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        // listFiles is null for a plain file or a missing path, and the recursion stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children go first because a folder must be empty before it can be deleted. Failures are
        // ignored.
        file.delete();
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            // getPackageInfo throws for a package that is not installed, which gives false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
