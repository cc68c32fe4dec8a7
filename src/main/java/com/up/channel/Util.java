/*
 * Reads the active network from the system's ConnectivityManager and reports whether it is
 * connected and which kind it is, as a type number or as a name. The name method builds on the
 * type method, and both share one lookup.
 */
package com.up.channel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {
    /**
     * Null when the service is missing or no network is active, and every public method treats
     * null as no network.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** The connected network's type (ConnectivityManager.TYPE_WIFI is 1), or -1 without one. */
    public static int getNetworkSubType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected counts as none and gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetworkSubTypeName(Context context) {
        int type = getNetworkSubType(context);
        // Any connected type other than wifi is named "mobile"; for example type 1 gives "wifi", 0
        // gives "mobile" and -1 gives "none".
        return type < 0 ? "none" : type == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
