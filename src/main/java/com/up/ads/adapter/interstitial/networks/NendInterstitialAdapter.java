/*
 * Loads and shows nend full-board ads as interstitials. load builds a new loader from the
 * request's spot id and api key. On success it keeps the returned board and attaches
 * boardListener, which forwards clicked, shown and dismissed events to adCallback. show displays
 * the kept board on the Activity given at creation, and destroy detaches the listener and drops
 * the board.
 */
package com.up.ads.adapter.interstitial.networks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.type.AdNetworkType;
import com.up.ads.availability.AdAvailabilityChecker;
import com.up.ads.placement.manager.AdLoadCallback;

import net.nend.android.NendAdFullBoard;
import net.nend.android.NendAdFullBoardLoader;

public class NendInterstitialAdapter extends InterstitialAdapter{

    /**
     * Activity that show needs; create returns null for any other kind of context.
     */
    private Activity activity;
    private NendAdFullBoardLoader boardLoader;
    private NendAdFullBoard fullBoard;

    public static NendInterstitialAdapter create(Context context) {
        if(!(context instanceof Activity)) return null;
        return new NendInterstitialAdapter(context);
    }

    private NendInterstitialAdapter(Context context) {
        this.activity = (Activity) context;
    }

    @Override
    public String getType() {
        return AdNetworkType.NEND.getName();
    }

    @Override
    public void load(final AdLoadCallback callback) {
        // A null request, an empty apiKey or a spotId of 0 returns without calling the callback.
        if(request == null || TextUtils.isEmpty(request.apiKey) || request.spotId == 0) return;;
        String apiKey = request.apiKey;
        int spotId = request.spotId;
        // Each load creates a new loader, replacing the previous one.
        boardLoader = new NendAdFullBoardLoader(UPAdsSdk.getContext(), spotId, apiKey);

        boardLoader.loadAd(new NendAdFullBoardLoader.Callback() {
            @Override
            public void onSuccess(NendAdFullBoard adBoard) {
                // The new board replaces any earlier one, and the listener is attached here so the
                // board reports events from its first show.
                fullBoard = adBoard;
                fullBoard.setAdListener(boardListener);
                if(callback != null) {
                    callback.onAdLoaded(request.getTag());
                }
            }

            @Override
            public void onFailure(NendAdFullBoardLoader.FullBoardAdError fullBoardAdError) {
                if(callback != null) {
                    callback.onAdLoadFailed(request.getTag(), "NendInterstitialAdapter failed with code: " + fullBoardAdError.toString());
                }
            }
        });

    }

    @Override
    public void recycleForPreload() {

    }

    @Override
    public void restoreForPreload() {

    }

    @Override
    public boolean isReady() {
        // Ready once any board has loaded. show leaves fullBoard set, so isReady stays true after
        // showing until destroy.
        return fullBoard != null && AdAvailabilityChecker.isNendAvailable();
    }

    @Override
    public void show() {
        if(isReady()) {
            prepareShow();
            fullBoard.show(activity);
        }
    }

    @Override
    public void destroy() {
        if(fullBoard != null) {
            fullBoard.setAdListener(null);
            fullBoard = null;
        }
    }

    /**
     * One listener instance shared by every loaded board; each event goes to whatever adCallback
     * is set when it fires.
     */
    NendAdFullBoard.FullBoardAdListener boardListener = new NendAdFullBoard.FullBoardAdListener() {
        @Override
        public void onClickAd(NendAdFullBoard nendAdFullBoard) {
            if(adCallback != null) {
                adCallback.onAdClicked();
            }
        }

        @Override
        public void onShowAd(NendAdFullBoard nendAdFullBoard) {
            if(adCallback != null) {
                adCallback.onAdShown();
            }
        }

        @Override
        public void onDismissAd(NendAdFullBoard nendAdFullBoard) {
            if(adCallback != null) {
                adCallback.onAdClosed();
            }
        }
    };
}
