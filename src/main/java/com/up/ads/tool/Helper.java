package com.up.ads.tool;

import android.content.Context;

public class Helper {
    /** The app's resource of that type and name, or 0. */
    public static int getResId(Context context, String type, String name) {
        // A runtime lookup by name; it returns 0 when the package has no such resource.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
