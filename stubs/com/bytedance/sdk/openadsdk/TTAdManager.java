// Stand-in for the ByteDance open ad SDK's ad manager.
package com.bytedance.sdk.openadsdk;

public interface TTAdManager {
    String getSDKVersion();
}
