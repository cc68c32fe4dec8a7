package unnamed;

import android.content.Context;

/**
 * Finds the app's resources by type and name; 0 when there is none.
 */
public class ResourceHelper {
    private static final ResourceHelper instance = new ResourceHelper();

    public static ResourceHelper getInstance() {
        return instance;
    }

    public int getResourceId(String type, String name) {
        Context context = AppContextHolder.getContext();
        // Before the app context is set this returns 0, the same value as a missing resource.
        return context == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
