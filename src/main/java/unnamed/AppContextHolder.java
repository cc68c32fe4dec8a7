/*
 * Keeps a weakly referenced application Context for code that lacks one; getContext returns null
 * until init runs or once the reference is cleared.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

public final class AppContextHolder {
    private static WeakReference<Context> contextRef;

    public static void init(Context context) {
        if (context instanceof Application) {
            contextRef = new WeakReference<>(context);
        } else {
            // Any other Context, such as an Activity, is swapped for its application Context.
            contextRef = new WeakReference<>(context.getApplicationContext());
        }
    }

    public static Context getContext() {
        return (contextRef == null || contextRef.get() == null) ? null : contextRef.get();
    }
}
