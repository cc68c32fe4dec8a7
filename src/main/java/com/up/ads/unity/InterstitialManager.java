package com.up.ads.unity;

import com.up.ads.UPInterstitialAd;
import com.up.ads.adapter.AdAdapter;

/**
 * The game's interstitials: the point is the id of an interstitial placement of the config.
 */
public class InterstitialManager extends GameAdManager {
    public static final String Function_Interstitial_DidLoadSuccess = "interstitial_didloadsuccess";
    public static final String Function_Interstitial_DidLoadFail = "interstitial_didloadfail";
    public static final String Function_Interstitial_DidShow = "interstitial_didshow";
    public static final String Function_Interstitial_DidClick = "interstitial_didclick";
    public static final String Function_Interstitial_DidClose = "interstitial_didclose";
    public static final String Function_Interstitial_DidFail = "interstitial_didfail";
    private static final InterstitialManager instance = new InterstitialManager();

    public static InterstitialManager getInstance() {
        return instance;
    }

    public boolean isReady(String point) {
        // Each point has its own interstitial instance.
        return UPInterstitialAd.getInstance(point).isReady();
    }

    /** Shows the point's best ready interstitial; without one, or held back by the placement's limits, the show fails. */
    public void show(String point) {
        UPInterstitialAd ad = UPInterstitialAd.getInstance(point);
        AdAdapter adapter = ad.takeAdapter();
        if (adapter == null) {
            send(Function_Interstitial_DidFail, point, "");
            return;
        }
        // No reward slot: an interstitial has no reward event.
        ad.show(adapter, showEvents(point, adapter, Function_Interstitial_DidShow,
                Function_Interstitial_DidClick, null, Function_Interstitial_DidClose));
    }

    /** The game hears of the loads of these points (separated by commas). */
    public void setCallbackAt(String points) {
        // Spaces around commas are trimmed: "a, b" gives "a" and "b"; an empty string gives the
        // single point "".
        for (String point : points.split(",")) {
            UPInterstitialAd.getInstance(point.trim()).setLoadCallback(loadEvents(point.trim(),
                    Function_Interstitial_DidLoadSuccess, Function_Interstitial_DidLoadFail));
        }
    }

    public void reportShowDid(String point, String requestId) {
        // requestId goes as the game passes it.
        report("_NEW_IL_SHOW_DID", "__point", point, "__request_id", requestId);
    }

    public void reportClick(String point, String requestId) {
        report("_NEW_IL_CLICK", "__point", point, "__request_id", requestId);
    }

    public void reportClose(String point, String requestId) {
        report("_NEW_IL_CLOSE", "__point", point, "__request_id", requestId);
    }
}
