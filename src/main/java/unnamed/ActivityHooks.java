/*
 * Holds three process-wide listener slots as static fields: one for a ready context, one for
 * activity show and hide, and one for activity results. Each slot starts null and stays null until
 * something assigns it, so any caller of a getter must check for null before calling through it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityHooks {
    /**
     * Callback pair for an activity becoming visible and becoming hidden.
     */
    public interface ActivityListener {
        void onActivityShown(Activity activity);
        void onActivityHidden(Activity activity);
    }

    public interface ActivityResultListener {
        boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    public interface ContextListener {
        void onContextReady(Context context);
    }

    private static ContextListener contextListener;
    private static ActivityListener activityListener;
    private static ActivityResultListener resultListener;
    public ActivityHooks() {
        super();
    }

    public static ContextListener getContextListener() {
        return ActivityHooks.contextListener;
    }

    public static void setContextListener(ContextListener contextListener) {
        ActivityHooks.contextListener = contextListener;
    }

    public static ActivityListener getActivityListener() {
        return ActivityHooks.activityListener;
    }

    public static ActivityResultListener getResultListener() {
        return ActivityHooks.resultListener;
    }

    static {
        // Assigning null here matches the default value of static fields, so each getter returns
        // null until a listener is set.
        ActivityHooks.contextListener = null;
        ActivityHooks.activityListener = null;
        ActivityHooks.resultListener = null;
    }
}
