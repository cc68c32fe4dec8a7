/*
 * Reports the free space on the external storage volume in whole mebibytes.
 */
package unnamed;

import android.os.Environment;
import android.os.StatFs;

public class SystemUtil {
    /** Free megabytes on external storage. */
    public static long getAvailableStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division drops the remainder, so 1.5 MiB free gives 1, and anything under 1 MiB
        // gives 0.
        return stat.getAvailableBytes() / (1024 * 1024);
    }
}
