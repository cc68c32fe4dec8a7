// Stand-in for Xiaomi's MiMo ad SDK (an ad service that can't be had here): it is ready once init has run; its ads
// load and show at once, calling their listeners on the main thread.
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public class MimoSdk {
    private static boolean ready;

    public static void setEnableUpdate(boolean enable) {
    }

    public static void init(Context context, String appId, String appKey, String appToken, final IMimoSdkListener listener) {
        ready = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitSuccess();
            }
        });
    }

    public static boolean isSdkReady() {
        return ready;
    }
}
