/*
 * Shows the config's icon ads over the game's activity. On the UI thread, showIconAd inflates the
 * matching icon's view, fills in its title, button and asset image, and adds it to the content
 * view at the given pixel margins and size. It then reports show, click or fail to the game's
 * callback. The map of shown views, one per key, is shared with removeIconAd and the timed
 * removal.
 */
package com.up.ads.unity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.up.ads.R;
import com.up.ads.placement.request.AdConfig;
import com.up.ads.tool.Logger;
import com.up.ads.wrapper.icon.IconAd;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game's icon ads: the config's icon ad for a key, shown over the game at the place and for the seconds the game
 * gives (0: until removed); a tap opens its link.
 */
public class IconAdManager extends GameAdManager {
    public static final String Function_Icon_DidShow = "icon_didshow";
    public static final String Function_Icon_DidClick = "icon_didclick";
    public static final String Function_Icon_DidFail = "icon_didfail";
    private static final IconAdManager instance = new IconAdManager();
    /**
     * Holds one view per key; an entry leaves the map before its view is taken down.
     */
    private final Map<String, View> shown = new ConcurrentHashMap<>();

    public static IconAdManager getInstance() {
        return instance;
    }

    public void showIconAd(final int x, final int y, final int width, final int height, final int duration, final String key) {
        final Activity game = activity == null ? null : activity.get();
        IconAd found = null;
        for (IconAd icon : AdConfig.getInstance().getIconAds()) {
            if (icon.key.equals(key)) {
                found = icon;
                break;
            }
        }
        // Fails when the activity was never set or has been collected, or when no icon has the
        // key; the fail event carries the key as its value.
        if (game == null || found == null) {
            send(Function_Icon_DidFail, key, "");
            return;
        }
        final IconAd icon = found;
        game.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Takes down any earlier icon for the same key first, so a key never has two views
                // at once.
                removeIconAd(key);
                final View view = LayoutInflater.from(game).inflate(R.layout.ad_view_icon_ads, null);
                ((TextView) view.findViewById(R.id.iconTitle)).setText(icon.title);
                ((TextView) view.findViewById(R.id.iconButton)).setText(icon.button);
                // A missing or unreadable image is only logged; the icon still shows, without its
                // picture.
                try (InputStream image = game.getAssets().open(icon.image)) {
                    ((ImageView) view.findViewById(R.id.iconGifImageView)).setImageBitmap(BitmapFactory.decodeStream(image));
                } catch (Exception e) {
                    Logger.error("icon ad " + key + " has no image: " + e);
                }
                view.findViewById(R.id.iconClickArea).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        game.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(icon.link)));
                        send(Function_Icon_DidClick, key, "");
                    }
                });
                // x and y become the left and top margins: 20 and 100 place the icon 20 px from
                // the left and 100 px from the top of the content area.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                params.leftMargin = x;
                params.topMargin = y;
                ((ViewGroup) game.findViewById(android.R.id.content)).addView(view, params);
                shown.put(key, view);
                send(Function_Icon_DidShow, key, "");
                // Duration is in seconds, so 5 posts the removal after 5000 ms; zero or less keeps
                // the icon until removeIconAd.
                if (duration > 0) {
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The two-argument remove succeeds only if the key still maps to this
                            // same view, so an older show's timer cannot remove a newer icon for
                            // that key.
                            if (shown.remove(key, view)) {
                                remove(view);
                            }
                        }
                    }, duration * 1000L);
                }
            }
        });
    }

    public void removeIconAd(String key) {
        View view = shown.remove(key);
        if (view != null) {
            remove(view);
        }
    }

    /**
     * Posted to the view, so the removal runs on the UI thread whatever thread calls it; a view
     * already detached is left alone.
     */
    private static void remove(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        });
    }
}
