/*
 * Holds the SDK entry point and, once init has run, the application context. The shared instance
 * stays null until setInstance is called.
 */
package unnamed;

import android.content.Context;

/**
 * Serves the SDK once its context is ready.
 */
public class SdkHelper {
    private static SdkHelper instance;
    private final SdkInterface sdk;
    private Context context;

    public SdkHelper(SdkInterface sdk) {
        this.sdk = sdk;
    }

    public static SdkHelper getInstance() {
        return instance;
    }

    public static void setInstance(SdkHelper helper) {
        instance = helper;
    }

    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so an activity given here
        // is not held.
        this.context = context.getApplicationContext();
    }
}
