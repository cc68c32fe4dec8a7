// Stand-in for the ByteDance open ad SDK's ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    String getSDKVersion();

    void requestPermissionIfNecessary(Context context);

    TTAdNative createAdNative(Context context);
}
