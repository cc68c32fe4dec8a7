// Stand-in for the ByteDance open ad SDK's ad loader: a request with an ad unit id loads, one without fails with
// code 40006; the listener hears it on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TTAdNative {
    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    static final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    private static boolean fails(final AdSlot slot, final BannerAdListener banner, final InteractionAdListener interaction,
                                 final RewardVideoAdListener reward, final FullScreenVideoAdListener fullScreen) {
        if (!TextUtils.isEmpty(slot.codeId)) {
            return false;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                String message = "ad unit id is empty";
                if (banner != null) banner.onError(40006, message);
                if (interaction != null) interaction.onError(40006, message);
                if (reward != null) reward.onError(40006, message);
                if (fullScreen != null) fullScreen.onError(40006, message);
            }
        });
        return true;
    }

    public void loadBannerAd(AdSlot slot, final BannerAdListener listener) {
        if (!fails(slot, listener, null, null, null)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBannerAdLoad(new TTBannerAd(context));
                }
            });
        }
    }

    public void loadInteractionAd(AdSlot slot, final InteractionAdListener listener) {
        if (!fails(slot, null, listener, null, null)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInteractionAdLoad(new TTInteractionAd());
                }
            });
        }
    }

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        if (!fails(slot, null, null, listener, null)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                    // Cached follows the load at once here, while the real SDK reports it only
                    // after the video has downloaded.
                    listener.onRewardVideoCached();
                }
            });
        }
    }

    public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
        if (!fails(slot, null, null, null, listener)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                    listener.onFullScreenVideoCached();
                }
            });
        }
    }
}
