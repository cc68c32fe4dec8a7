/*
 * Finishes an activity at most once. When asked, and when the activity is its task's root, it
 * relaunches the app's package. Otherwise it can play a slide animation.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

public final class ActivityUtils {
  public static void finishActivity(Activity activity, boolean overridePendingTransition, boolean restartPackageAfterFinish) {
    Intent restartIntent = null;
    if (activity == null)
      return;
    if (activity.isFinishing()) {
      return;
    }

    if (restartPackageAfterFinish && activity.isTaskRoot()) {
      restartIntent = IntentFactory.createIntent(activity, activity.getPackageName());
    }
    activity.finish();
    // A restart takes precedence, so the slide animation is applied only when no restart intent
    // was created.
    if (restartIntent != null) {
    	activity.startActivity(restartIntent);
    } else if (overridePendingTransition) {
	      activity.overridePendingTransition(
	          ResourceHelper.getInstance().getResourceId("anim", "slide_in_left"),
	          ResourceHelper.getInstance().getResourceId("anim", "slide_out_right"));
    }
  }
}
