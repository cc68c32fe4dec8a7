/*
 * Registers as a broadcast receiver but leaves every received intent unhandled, doing nothing.
 */
package com.cybevex.dancing.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SystemShortCutReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
