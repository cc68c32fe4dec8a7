package com.tornerel.ads.exchange.inner.interstitial.html;

import android.content.Context;
import android.webkit.WebView;

/**
 * An HTML ad, loaded ahead of time and kept in HtmlAdCache until its screen shows it.
 */
public class HtmlAdView extends WebView {
    public interface Listener {
        void onShown();

        void onClosed();
    }

    public Listener listener;
    private boolean shown;

    public HtmlAdView(Context context) {
        super(context);
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    /**
     * Replaces View.isShown, so callers get this flag instead of whether the view is on screen.
     */
    public boolean isShown() {
        return shown;
    }
}
