// Stand-in for MiMo's ad workers: a banner is a plain view with the word "Ad" put in the given container; a reward
// video plays through at once (shown, started, complete, closed).
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * Makes ad workers that load nothing: a banner is a local orange "Ad" view, and a reward video
 * runs its whole callback series in one main-thread post. MiMo's own workers fetch ads over the
 * network and can call onAdFailed, which never happens here.
 */
public class AdWorkerFactory {
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static IAdWorker getAdWorker(final Context context, final ViewGroup container, final MimoAdListener listener,
                                        AdType type) {
        return new IAdWorker() {
            @Override
            public void loadAndShow(String placementId) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        TextView ad = new TextView(context);
                        ad.setText("Ad");
                        ad.setGravity(Gravity.CENTER);
                        ad.setTextColor(Color.WHITE);
                        ad.setBackgroundColor(Color.rgb(0xE6, 0x51, 0x00));
                        container.removeAllViews();
                        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        listener.onAdLoaded(1);
                        listener.onAdPresent();
                    }
                });
            }
        };
    }

    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String placementId, AdType type) {
        return new IRewardVideoAdWorker() {
            private MimoRewardVideoListener listener;

            @Override
            public void setListener(MimoRewardVideoListener listener) {
                this.listener = listener;
            }

            @Override
            public void load() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdLoaded(1);
                    }
                });
            }

            @Override
            public void show() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdPresent();
                        listener.onVideoStart();
                        listener.onVideoComplete();
                        listener.onStimulateSuccess();
                        listener.onAdDismissed();
                    }
                });
            }
        };
    }
}
