package unnamed;

import android.content.Context;
import android.content.Intent;

public class IntentFactory {
    /** The launch intent of the package, or null. */
    public static Intent createIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
