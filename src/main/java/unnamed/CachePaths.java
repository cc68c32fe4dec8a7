package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The playable SDK's version and where it keeps its files.
 */
public class CachePaths {
    public static final String SDK_VERSION = "1.0.0";

    /** The SDK's folder: each ad's resources, "temp" for the archives, "config" for the cached configs. */
    public static String getResourceRoot(Context context) {
        // This sits under the app's private files, so it goes when the app's data is cleared.
        return new File(context.getFilesDir(), "playable").getPath();
    }

    /** A folder of the SDK's; it exists once something is put in it. */
    public static String getDir(Context context, String name) {
        // Only the path is built here. No folder is created.
        return new File(getResourceRoot(context), name).getPath();
    }

    /** A cached config's file. */
    public static String getFilePath(Context context, String name) {
        return getDir(context, "config") + File.separator + name;
    }

    /** The recommended ads' cached list. */
    public static String getConfigPath(Context context, String name) {
        // Same place as getFilePath: the list is one more file in the config folder.
        return getFilePath(context, name);
    }
}
