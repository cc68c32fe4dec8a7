package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.File;

public class Utils {
    /**
     * True in a process other than the app's main one, which needs no SDK globals.
     */
    public static boolean shouldSkipInit(Context context) {
        // Before API 28 the process name is not read, so every process runs init.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        String process = Application.getProcessName();
        return process != null && !process.equals(context.getPackageName());
    }

    /**
     * Bytes under the file; a folder counts its whole tree, or only its own files when topLevelOnly.
     */
    public static long getSize(File file, boolean topLevelOnly) {
        // listFiles gives null for a plain file or an unreadable folder, and either returns its
        // own length.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            if (child.isFile()) {
                size += child.length();
            } else if (!topLevelOnly) {
                size += getSize(child, false);
            }
        }
        return size;
    }
}
