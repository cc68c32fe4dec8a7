/*
 * Keeps one process-wide reward video object, made on the first getInstance call, whose AdRequest
 * is asked of AdapterRegistry with a null placement id; showing is done by UPPlacementAd.
 */
package com.up.ads;

import android.app.Activity;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.IronSourceAdCallback;
import com.up.ads.adapter.model.AdType;
import com.up.ads.adapter.reward.BaseRewardAdapter;

/**
 * The reward video side of the SDK: the config's first reward video placement.
 */
public class UPRewardVideoAd extends UPPlacementAd {
    private static UPRewardVideoAd instance;

    private UPRewardVideoAd() {
        super(AdType.REWARDVIDEO, null);
    }

    public static synchronized UPRewardVideoAd getInstance(Activity activity) {
        if (instance == null) {
            instance = new UPRewardVideoAd();
        }
        return instance;
    }

    public static void showVideoDebugActivity(Activity activity) {
        UPAdsDebugActivity.start(activity, AdType.REWARDVIDEO);
    }

    /**
     * The adapter must be a BaseRewardAdapter, or the cast throws ClassCastException before
     * UPPlacementAd.show reaches adapter.show().
     */
    @Override
    protected void setCallback(AdAdapter adapter, IronSourceAdCallback callback) {
        ((BaseRewardAdapter) adapter).setRewardCallback(callback);
    }
}
