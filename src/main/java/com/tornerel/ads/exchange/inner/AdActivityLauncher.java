package com.tornerel.ads.exchange.inner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tornerel.ads.exchange.ms.AdInfo;
import com.tornerel.ads.exchange.util.ExchangeLog;

/**
 * Opens what a click on an ad leads to: the download URL of a download ad (interaction type 1), else its landing
 * page.
 */
public class AdActivityLauncher {
    public static void launch(Context context, AdInfo ad) {
        if (ad == null) {
            return;
        }
        // Download only for type 1 with a download URL; otherwise the landing page, type 1
        // included.
        boolean download = ad.interactionType != null && ad.interactionType == 1 && !TextUtils.isEmpty(ad.downloadUrl);
        String url = download ? ad.downloadUrl : ad.landingUrl;
        if (TextUtils.isEmpty(url)) {
            ExchangeLog.warn("AdActivityLauncher", "no url to open");
            return;
        }
        try {
            // New-task flag, because the context need not be an activity; no app to open it is
            // logged, not thrown.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            ExchangeLog.warn("AdActivityLauncher", "cannot open " + url);
        }
    }
}
