package com.up.ads;

import com.up.ads.tool.Logger;

import android.content.Context;

/**
 * The base of the maker's SDKs: started once per process.
 */
public class UpBaseSdk {
    private static Context sContext;

    public static synchronized void init(Context context, boolean test) {
        // Only the first call counts. Later calls are ignored, whatever their test flag.
        if (sContext == null) {
            // The application context is kept, so no activity is held alive.
            sContext = context.getApplicationContext();
            Logger.info("UpBaseSdk init" + (test ? " (test)" : ""));
        }
    }
}
