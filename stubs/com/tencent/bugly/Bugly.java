// Stand-in for the Bugly SDK's entry point: keeps the context and, with Beta.autoCheckUpgrade, checks for an
// upgrade Beta.initDelay ms later on the main thread.
package com.tencent.bugly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.bugly.beta.Beta;

public class Bugly {
    /** The app's context, kept by init for the upgrade check. */
    public static Context applicationContext;

    public static void init(Context context, String appId, boolean debug) {
        applicationContext = context.getApplicationContext();
        if (Beta.autoCheckUpgrade) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Beta.checkUpgrade();
                }
            }, Beta.initDelay);
        }
    }
}
