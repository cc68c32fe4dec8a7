/*
 * Opens an ad's URL in the app that handles it. The URL's scheme picks a kind: browser, app market
 * or deep link. The URL is opened only if that kind is among the actions the handler was built
 * with and some activity can handle it. Each non-empty URL then produces exactly one success or
 * failure callback when a listener is set.
 */
package com.tornerel.ads.exchange.inner.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.EnumSet;

/**
 * Opens an ad's URL with the app that handles it, if its kind is among the supported actions, and reports the
 * outcome to its listener.
 */
public class UrlHandler {
    /**
     * Holds all three kinds, for callers that want every kind opened.
     */
    public static final EnumSet<UrlHandlingResult> SUPPORTED_ACTIONS = EnumSet.allOf(UrlHandlingResult.class);

    public interface UrlHandlerListener {
        void urlHandlingSucceeded(String url, UrlHandlingResult result);

        void urlHandlingFailed(String url, UrlHandlingResult result);
    }

    public static class Builder {
        /**
         * Starts empty, so a handler built without withSupportedActions opens nothing and reports
         * every URL as failed.
         */
        private EnumSet<UrlHandlingResult> actions = EnumSet.noneOf(UrlHandlingResult.class);
        /**
         * Set directly on the builder; it may stay null, in which case no outcome is reported.
         */
        public UrlHandlerListener resultListener;

        public Builder withSupportedActions(EnumSet<UrlHandlingResult> actions) {
            // Copied, so later changes to the caller's set do not alter the built handler.
            this.actions = EnumSet.copyOf(actions);
            return this;
        }

        public UrlHandler build() {
            return new UrlHandler(actions, resultListener);
        }
    }

    private final EnumSet<UrlHandlingResult> actions;
    private final UrlHandlerListener listener;

    private UrlHandler(EnumSet<UrlHandlingResult> actions, UrlHandlerListener listener) {
        this.actions = actions;
        this.listener = listener;
    }

    public void handleUrl(Context context, String url) {
        // A null or empty URL returns without calling the listener.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        // A URL with no scheme gets "", which falls through to a deep link.
        String scheme = uri.getScheme() == null ? "" : uri.getScheme();
        UrlHandlingResult kind = scheme.startsWith("http") ? UrlHandlingResult.OPEN_IN_BROWSER
                : scheme.equals("market") ? UrlHandlingResult.OPEN_APP_MARKET : UrlHandlingResult.FOLLOW_DEEP_LINK;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean opened = false;
        // resolveActivity returns null when no installed app handles the intent, so such a URL
        // counts as failed instead of throwing on start.
        if (actions.contains(kind) && intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            opened = true;
        }
        // The outcome reports the kind chosen above, whether or not the URL was opened.
        if (listener != null) {
            if (opened) {
                listener.urlHandlingSucceeded(url, kind);
            } else {
                listener.urlHandlingFailed(url, kind);
            }
        }
    }
}
