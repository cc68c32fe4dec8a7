package com.up.ads.adapter.interstitial.networks;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.IronSourceAdCallback;
import com.up.ads.adapter.model.AdInfo;

/**
 * An interstitial adapter: its ad's config, and the callback its show events go to.
 */
public abstract class InterstitialAdapter extends AdAdapter {
    protected AdInfo request;
    protected IronSourceAdCallback adCallback;

    @Override
    public void setAdInfo(AdInfo adInfo) {
        super.setAdInfo(adInfo);
        // Both fields hold the same AdInfo. Set it only through this method, or the two fields
        // drift apart.
        request = adInfo;
    }

    public void setAdCallback(IronSourceAdCallback adCallback) {
        this.adCallback = adCallback;
    }
}
