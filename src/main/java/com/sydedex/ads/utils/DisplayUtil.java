/*
 * Reports the screen size in pixels from the context's display metrics, as a Point whose x is the
 * width and y the height.
 */
package com.sydedex.ads.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtil {
    /** The screen's width and height in pixels. */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
