package com.up.ads;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.IronSourceAdCallback;
import com.up.ads.adapter.model.AdInfo;
import com.up.ads.adapter.model.AdType;
import com.up.ads.parallel.AdInstanceFactory;
import com.up.ads.parallel.RequestStrategy;
import com.up.ads.placement.core.AdRequest;
import com.up.ads.placement.core.AdapterRegistry;
import com.up.ads.placement.frequency.FrequencyCap;
import com.up.ads.placement.manager.AdLoadCallback;
import com.up.ads.placement.manager.AdLoadManager;

/**
 * A placement of the config as the game uses it: ready when one of its ads is, its best ready ad taken within the
 * placement's limits and shown, then released so the placement loads another.
 */
abstract class UPPlacementAd {
    /**
     * May be null. Then isReady is false, takeAdapter returns null and setLoadCallback does
     * nothing.
     */
    protected final AdRequest request;

    UPPlacementAd(AdType type, String placementId) {
        request = AdapterRegistry.getInstance().getRequest(type, placementId);
    }

    private RequestStrategy strategy() {
        return AdInstanceFactory.process(request);
    }

    public boolean isReady() {
        return request != null && !strategy().getReadyPlatformIds().isEmpty();
    }

    /** The best ready ad, counted as shown; null when there is none or the frequency limit holds the show back. */
    public AdAdapter takeAdapter() {
        // The cap is checked before taking, so a capped placement keeps its ready ads for later.
        if (!isReady() || !FrequencyCap.canShow(request)) {
            return null;
        }
        AdAdapter adapter = strategy().takeAdapter(UPAdsSdk.getContext(), null, true);
        // The show is counted only when an ad came back, and it is counted at the take, before the
        // ad is shown.
        if (adapter != null) {
            FrequencyCap.recordShow(request);
        }
        return adapter;
    }

    /** Shows the taken ad; its events go to the listener, and once it closes it is released and the placement fills up. */
    public void show(final AdAdapter adapter, final IronSourceAdCallback listener) {
        // The listener must not be null, because each event is passed on to it. The strategy is
        // fetched once, here, for the close event to use.
        final RequestStrategy strategy = strategy();
        // The callback is set before show so that no event of the show is missed.
        setCallback(adapter, new IronSourceAdCallback() {
            @Override
            public void onAdDisplayed() {
                listener.onAdDisplayed();
            }

            @Override
            public void onAdShown() {
                listener.onAdShown();
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked();
            }

            @Override
            public void onAdRewarded() {
                listener.onAdRewarded();
            }

            @Override
            public void onAdClosed() {
                // The ad is released before preload, and the listener is told last, after the
                // placement has started to refill.
                strategy.releaseAdapter(adapter, adapter.getRequestId());
                strategy.preload(UPAdsSdk.getContext());
                listener.onAdClosed();
            }
        });
        adapter.show();
    }

    /** Tells the callback of each later load of the placement's ads. */
    public void setLoadCallback(AdLoadCallback<AdInfo> callback) {
        if (request != null) {
            for (AdInfo info : request.getAdInfos()) {
                // Callbacks are added per ad id, so an ad that another placement shares gets the
                // same callbacks.
                AdLoadManager.getInstance().addCallback(info.getId(), callback);
            }
        }
    }

    protected abstract void setCallback(AdAdapter adapter, IronSourceAdCallback callback);
}
