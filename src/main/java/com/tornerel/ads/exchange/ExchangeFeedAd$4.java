/*
 * Runnable that builds an ExchangeMediaView for a feed ad from the stored MsResponse and VastAd.
 * It switches off click reporting, click handling and the bottom view through the view's setters.
 */
package com.tornerel.ads.exchange;

import com.tornerel.ads.exchange.inner.vast.model.VastAd;
import com.tornerel.ads.exchange.ms.MsResponse;

class ExchangeFeedAd$4 implements Runnable {
	final ExchangeFeedAd feedAd;
	final MsResponse msResponse;
	final VastAd vastAd;
	final ExchangeFeedAd.Data data;

	ExchangeFeedAd$4(ExchangeFeedAd feedAd, MsResponse msResponse, VastAd vastAd,
                     ExchangeFeedAd.Data data) {
		this.feedAd = feedAd;
		this.msResponse = msResponse;
		this.vastAd = vastAd;
		this.data = data;
	}

	public void run() {
		ExchangeMediaView view = new ExchangeMediaView(this.feedAd.context);
		view.setNeedReportClickTrack(false);
		view.setNeedHandleClick(false);
		view.setMSResponse(this.msResponse);
		view.setShowBottomView(false);
		view.initVideoView(this.vastAd);
		// data.mediaView stays unset until this runnable has run, so readers of it must wait for
		// this post.
		this.data.mediaView = view;
	}
}
