/*
 * Builds the ad's info bar in code as one horizontal row: a 40 dp icon, a column holding title and
 * description, and a coloured action button. The two bind overloads turn video or image ad data
 * into the texts, and show sets them. load fetches the icon on a background thread and posts the
 * bitmap back to the view's thread. EndCoverAdView reuses load for its own image.
 */
package com.tornerel.ads.exchange.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerel.ads.exchange.ms.ImageLoader;
import com.tornerel.ads.exchange.util.DimensionUtils;

/**
 * The ad's info bar: its icon, title and description, and an action button.
 */
public class BottomAdView extends LinearLayout {
    protected final ImageView icon;
    protected final TextView title;
    protected final TextView description;
    protected final TextView button;

    public BottomAdView(Context context) {
        super(context);
        // A LinearLayout is horizontal by default, so the three parts sit in one row, centred
        // vertically.
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // The same 8 dp padding frames the bar, separates the texts from the icon and button, and
        // pads the button.
        int padding = DimensionUtils.dpToPx(context, 8);
        setPadding(padding, padding, padding, padding);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(DimensionUtils.dpToPx(context, 40), DimensionUtils.dpToPx(context, 40)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        description = new TextView(context);
        description.setTextColor(Color.DKGRAY);
        texts.addView(title);
        texts.addView(description);
        // Zero width with weight 1 gives the text column all the leftover width, which keeps the
        // button at the right edge.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        button = new TextView(context);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        button.setPadding(padding, padding, padding, padding);
        addView(button);
    }

    /** The info of a video ad. */
    public void bind(String iconUrl, String title, String description, String imageUrl, float rating,
                     String buttonText, String packageName) {
        // The button reads "Open" when the ad gives no button text.
        show(iconUrl, title, description, TextUtils.isEmpty(buttonText) ? "Open" : buttonText);
    }

    /** The info of an image ad: a download ad (interaction type 1) offers to download the app. */
    public void bind(String iconUrl, String title, String description, String appName, String packageName,
                     String downloadUrl, Integer interactionType) {
        // The app name stands in for an empty title. A download ad, interaction type 1, shows
        // "Download", and every other ad shows "Open".
        show(iconUrl, TextUtils.isEmpty(title) ? appName : title, description,
                interactionType != null && interactionType == 1 ? "Download" : "Open");
    }

    private void show(String iconUrl, String titleText, String descriptionText, String buttonText) {
        title.setText(titleText);
        description.setText(descriptionText);
        button.setText(buttonText);
        // The texts change at once; the icon appears later, once loaded.
        load(icon, iconUrl);
    }

    /** Loads the image into the view in the background. */
    protected static void load(final ImageView view, final String url) {
        // An empty URL leaves the view's current image in place.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Each call starts its own thread, since loadBitmap blocks on the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageLoader.loadBitmap(url);
                // A failed load leaves the view's current image in place.
                if (bitmap != null) {
                    // Views may only be changed on their UI thread, so the bitmap is posted there.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }
}
