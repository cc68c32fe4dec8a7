package unnamed;

import android.app.Activity;

/**
 * Tells the registered activity listener that an SDK screen was shown or hidden.
 */
public class LifecycleUtils {
    public static void onActivityVisible(Activity activity) {
        // With no listener registered, the call does nothing.
        ActivityHooks.ActivityListener listener = ActivityHooks.getActivityListener();
        if (listener != null) {
            listener.onActivityShown(activity);
        }
    }

    public static void onActivityHidden(Activity activity) {
        ActivityHooks.ActivityListener listener = ActivityHooks.getActivityListener();
        if (listener != null) {
            listener.onActivityHidden(activity);
        }
    }
}
