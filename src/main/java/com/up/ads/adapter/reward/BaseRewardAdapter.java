package com.up.ads.adapter.reward;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.IronSourceAdCallback;
import com.up.ads.adapter.model.AdInfo;

/**
 * A reward video adapter: its ad's config, and the callback its show events go to.
 */
public abstract class BaseRewardAdapter extends AdAdapter {
    /**
     * Holds the same AdInfo as adInfo, kept in step by setAdInfo.
     */
    protected AdInfo config;
    protected IronSourceAdCallback rewardCallback;

    @Override
    public void setAdInfo(AdInfo adInfo) {
        super.setAdInfo(adInfo);
        config = adInfo;
    }

    /** The ad was already loaded: it took no load time. */
    public void onCacheHit() {
        setLoadTime(0);
    }

    /**
     * Pair this with markLoaded. markLoaded without it leaves the load time as it was.
     */
    protected void markLoading() {
        loadStartTime = System.currentTimeMillis();
    }

    protected void markLoaded() {
        finishLoading();
    }

    public void setRewardCallback(IronSourceAdCallback rewardCallback) {
        this.rewardCallback = rewardCallback;
    }
}
