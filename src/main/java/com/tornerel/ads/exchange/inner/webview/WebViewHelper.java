package com.tornerel.ads.exchange.inner.webview;

import android.view.ViewGroup;

import com.tornerel.ads.exchange.inner.interstitial.html.HtmlAdView;

public class WebViewHelper {
    /** Takes the ad's view out of the screen it was last on, so a new screen can hold it. */
    public static void prepare(HtmlAdView view) {
        // addView throws for a view that still has a parent, so detach it first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // JavaScript is on for every prepared ad.
        view.getSettings().setJavaScriptEnabled(true);
    }
}
