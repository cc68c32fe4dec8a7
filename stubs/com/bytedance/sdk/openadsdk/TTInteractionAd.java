// Stand-in for a ByteDance interstitial ad: showing it tells its listener it was shown, then closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTInteractionAd {
    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdDismiss();
    }

    private AdInteractionListener listener;

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showInteractionAd(Activity activity) {
        TTAdNative.main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                listener.onAdDismiss();
            }
        });
    }
}
