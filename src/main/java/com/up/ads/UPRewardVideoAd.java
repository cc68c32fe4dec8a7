package com.up.ads;

import android.app.Activity;

import com.up.ads.tool.Logger2;

/**
 * The reward video side of the SDK.
 */
public class UPRewardVideoAd {
    private static UPRewardVideoAd instance;

    public static synchronized UPRewardVideoAd getInstance(Activity activity) {
        if (instance == null) {
            instance = new UPRewardVideoAd();
        }
        return instance;
    }

    public static void showVideoDebugActivity(Activity activity) {
        Logger2.info("no video debug screen");
    }
}
