/*
 * Lazily created single SdkBase instance; the synchronized getInstance uses the first Context it
 * receives and ignores any later one.
 */
package unnamed;

import android.content.Context;

public class SdkSettings extends SdkBase {
    private static SdkSettings instance;
    private SdkSettings(Context c) {
        super(c);
    }
    public synchronized static SdkSettings getInstance(Context c) {
        if (instance == null) {
            instance = new SdkSettings(c);
        }
        return instance;
    }
}
