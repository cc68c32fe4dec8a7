/*
 * Shows an ad's cover card after a video ends: its image across the full width, above a
 * BottomAdView holding the ad's info. bind fills the info bar and loads the image in the
 * background through BottomAdView.load.
 */
package com.tornerel.ads.exchange.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The card shown when a video ad has ended: its image above the ad's info bar.
 */
public class EndCoverAdView extends LinearLayout {
    private final ImageView image;
    private final BottomAdView info;

    public EndCoverAdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        image = new ImageView(context);
        // Keeps the image's aspect ratio, so a wrap-content height follows the full width.
        image.setAdjustViewBounds(true);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        info = new BottomAdView(context);
        addView(info, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void bind(String iconUrl, String title, String description, String imageUrl, float rating,
                     String buttonText, String packageName) {
        // Uses the video-ad overload of the info bar.
        info.bind(iconUrl, title, description, imageUrl, rating, buttonText, packageName);
        BottomAdView.load(image, imageUrl);
    }
}
