package com.tornerel.ads.exchange;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tornerel.ads.exchange.inner.banner.BannerRenderer;
import com.tornerel.ads.exchange.util.DeviceUtil;

/**
 * Runs on the main thread: wires renderer events to the banner, then replaces any previous ad view
 * with the newly rendered one.
 */
class ExchangeBannerAd$7 implements Runnable {
	final ExchangeBannerAd banner;
	final BannerRenderer renderer;
	final String markup;

	ExchangeBannerAd$7(ExchangeBannerAd banner, BannerRenderer renderer, String markup) {
		this.banner = banner;
		this.renderer = renderer;
		this.markup = markup;
	}

	public void run() {
		// The listener is set before render so events raised during rendering are not lost.
		renderer.setAdListener(new ExchangeAdListener() {

			public void onAdLoaded() {
				banner.loaded = true;
				if (banner.listener != null) {
					banner.mainHandler.post(new ExchangeBannerAd$2(banner));
				}

			}

			public void onAdShown() {
				if (banner.listener != null) {
					banner.mainHandler.post(new ExchangeBannerAd$4(banner));
				}

				// Each shown event clears hidden and starts another 30 s refresh chain, so
				// repeated shows stack refresh timers.
				banner.hidden = false;
				banner.scheduleAutoRequest();
			}

			public void onAdClicked() {
				if (banner.listener != null) {
					banner.mainHandler.post(new ExchangeBannerAd$3(banner));
				}

			}

			public void onAdClosed() {
				if (banner.listener != null) {
					banner.mainHandler.post(new ExchangeBannerAd$5(banner));
				}

				banner.hidden = true;
			}

			public void onAdFailedToLoad(ExchangeAdError e) {
				// A render failure clears loaded, which stops automatic retries after later
				// request failures.
				banner.loaded = false;
				banner.notifyAdFailedToLoad(e);
			}
		});
		View view = renderer.render(markup);
		banner.removeAllViews();
		// The width and height in dp are converted to pixels; the gravity is set after addView
		// because the layout params exist only after the view is added.
		banner.addView(view, DeviceUtil.dpToPx(banner.context, banner.adSize.getWidth()),
				DeviceUtil.dpToPx(banner.context, banner.adSize.getHeight()));
		((FrameLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.CENTER;
	}
}
