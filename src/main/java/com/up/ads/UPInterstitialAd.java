package com.up.ads;

import android.app.Activity;

import com.up.ads.tool.Logger2;

/**
 * The interstitial side of the SDK.
 */
public class UPInterstitialAd {
    public static void showInterstitialDebugActivity(Activity activity) {
        Logger2.info("no interstitial debug screen");
    }
}
