/*
 * Sums the size of the directory named by cacheDir through Utils.getSize. It returns 0 on any
 * error, including cacheDir still being null, since new File(null) throws.
 */
package unnamed;

import java.io.File;

public class FileCache {

    public static String FOLDER_NAME = "/funnygallery";

    protected static volatile boolean initialized = false;

    protected String cacheDir;

    public long getCacheSize() {
        long total = 0;
        try {
            total += Utils.getSize(new File(cacheDir), false);
        } catch (Throwable e) {
        }
        return total;
    }
}
