/*
 * Holds a process-wide flag that tells whether the host app is built debuggable, read from the
 * application's flags.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Whether the app runs as a debuggable build.
 */
public class EnvironmentManager {
    /**
     * Until init runs, the instance reports non-debug.
     */
    private static EnvironmentManager instance = new EnvironmentManager(false);
    private final boolean debug;

    private EnvironmentManager(boolean debug) {
        this.debug = debug;
    }

    public static void init(Context context) {
        // Each call replaces the instance; the debuggable bit comes from the app's manifest.
        instance = new EnvironmentManager((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public static EnvironmentManager getInstance() {
        return instance;
    }

    public boolean isDebug() {
        return debug;
    }
}
