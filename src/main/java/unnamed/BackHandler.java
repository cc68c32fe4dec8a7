package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Gives the screen's visible fragments the first say on a back press.
 */
public class BackHandler {
    /** A fragment that can take a back press for itself. */
    public interface BackConsumer {
        boolean onBackPressed();
    }

    /**
     * True when a visible fragment took the press. The first one that takes it ends the search, so
     * later fragments are not asked.
     */
    public static boolean consumeBack(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BackConsumer && fragment.isVisible() && ((BackConsumer) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
