/*
 * Shows a cached HTML ad full screen. launch packs the HTML body and a requested orientation into
 * an intent, and onCreate uses the hash of that body to find a prepared HtmlAdView in HtmlAdCache,
 * finishing at once if none is there. The found view is centred in a black FrameLayout with a
 * small close button at top left, and the screen is locked to the requested orientation while
 * keeping the device's current normal or reverse variant. The ad's listener gets onShown at the
 * end of a successful onCreate and onClosed in onDestroy, after which the container drops its
 * views.
 */
package com.tornerel.ads.exchange.inner.interstitial.html;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tornerel.ads.exchange.R;
import com.tornerel.ads.exchange.util.DimensionUtils;
import com.tornerel.ads.exchange.util.ExchangeLog;
import com.tornerel.ads.exchange.inner.OrientationType;
import com.tornerel.ads.exchange.inner.webview.WebViewHelper;

import java.io.Serializable;

public class InterstitialActivity extends Activity {

    private FrameLayout container;
    private HtmlAdView ad;
    private HtmlAdView.Listener listener;

    public static void launch(Context context, String response, OrientationType orientation) {
        Intent intent = new Intent(context, InterstitialActivity.class);
        intent.putExtra("html-response-body", response);
        intent.putExtra("com_mopub_orientation", orientation);
        // The new-task flag lets a non-Activity context, such as an application context, start
        // this activity; a missing manifest entry is only logged, so the caller sees no error.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d("MoPubActivity", "MoPubActivity not found - did you declare it in AndroidManifest.xml?");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The lookup below works only if this string equals the one whose hashCode the cache used
        // as its key.
        String html = getIntent().getStringExtra("html-response-body");

        // Cached ad views are keyed by the hash of their HTML body
        ad = HtmlAdCache.getInstance().adViews.get(html.hashCode());
        // Returning right after finish skips the layout, so listener stays null and neither
        // onShown nor onClosed fires for an uncached ad.
        if (ad == null) {
            finish();
            return;
        }
        ad.setShown(true);

        // The listener is kept in a field so onDestroy can still report the close.
        listener = ad.listener;

        container = new FrameLayout(this);
        container.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        WebViewHelper.prepare(ad);
        container.addView(ad, layoutParams);

        ImageView closeButton = new ImageView(this);
        closeButton.setImageResource(R.drawable.ic_tornerel_ads_exchange_close);
        // Sizes are given in dp and converted to pixels, so the 4dp padding and 30dp button scale
        // with screen density.
        int padding = DimensionUtils.dpToPx(this, 4.0F);
        closeButton.setPadding(padding, padding, padding, padding);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                DimensionUtils.dpToPx(this, 30.0F), DimensionUtils.dpToPx(this, 30.0F));
        closeParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The button is added after the ad, so it draws above it in the FrameLayout.
        container.addView(closeButton, closeParams);
        setContentView(container);

        // UNDEFINED is kept when the extra is missing or of another type, and it matches neither
        // branch further down, so no orientation is then requested.
        OrientationType orientationType = OrientationType.UNDEFINED;
        Serializable serializable = getIntent().getSerializableExtra("com_mopub_orientation");
        if (serializable != null && serializable instanceof OrientationType) {
            orientationType = (OrientationType) serializable;
        }

        int currentWindowRotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int currentOrientation = getResources().getConfiguration().orientation;
        int currentScreenOrientation = 0;

        // Configuration gives only the axis, so rotation picks the variant: a portrait
        // configuration at ROTATION_180 gives REVERSE_PORTRAIT, and a landscape one at
        // ROTATION_270 gives REVERSE_LANDSCAPE, while landscape at ROTATION_90 stays plain
        // LANDSCAPE.
        if (Configuration.ORIENTATION_PORTRAIT == currentOrientation) {
            if (Surface.ROTATION_90 == currentWindowRotation || Surface.ROTATION_180 == currentWindowRotation) {
                currentScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else {
                currentScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
            if (Surface.ROTATION_180 == currentWindowRotation || Surface.ROTATION_270 == currentWindowRotation) {
                currentScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else {
                currentScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        } else {
            ExchangeLog.warn("DevicesUtils", "Unknown screen orientation. Defaulting to portrait.");
            currentScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        // The reverse variant is kept only when the device is already in it; for example, asking
        // for LANDSCAPE while the device is in portrait yields plain LANDSCAPE.
        if (OrientationType.PORTRAIT == orientationType) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT == currentScreenOrientation ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (OrientationType.LANDSCAPE == orientationType) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE == currentScreenOrientation ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // onShown is fired only after the view is attached and the orientation is set.
        if (listener != null) {
            listener.onShown();
        }
    }

    @Override
    protected void onDestroy() {
        if (listener != null) {
            listener.onClosed();
        }
        if (container != null) {
            container.removeAllViews();
        }
        super.onDestroy();
    }
}
