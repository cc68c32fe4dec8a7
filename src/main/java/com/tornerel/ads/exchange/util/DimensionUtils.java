/*
 * Converts dp to pixels by the screen density, rounded to the nearest pixel; for example, 8 dp at
 * density 2.0 gives 16 pixels.
 */
package com.tornerel.ads.exchange.util;

import android.content.Context;

public class DimensionUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
