package com.sw.playablead.scene.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A placement's config from the server: its ads, the analytics app they report to, the log level, and when it was
 * saved.
 */
public class MetaDataModel {
    public List<PlayableAdModel> ads = new ArrayList<>();
    public String analyticsAppId;
    public String analyticsChannel;
    public int logLevel;
    public long savedTime;

    /**
     * Ties the ads to the placement they are loaded for: its key, its events' receiver, its type (1 and 3 are reward
     * placements, shown as reward ads (1); 2 and 4 interstitial ones (2)) and its offer.
     */
    public void bind(String affkey, String placement, int type, String cpAdId) {
        for (PlayableAdModel ad : ads) {
            ad.affkey = affkey;
            ad.receiverAction = placement;
            // Type 1 or 3 becomes reward (1), and anything else becomes interstitial (2). For
            // example, 4 gives 2, and so does 0.
            ad.adType = type == 1 || type == 3 ? 1 : 2;
            ad.playableType = type;
            ad.traceTarget = type;
            ad.traceExtra = cpAdId;
            // adKey is overwritten with resourceId, so a null resourceId leaves adKey null.
            ad.adKey = ad.resourceId;
        }
    }
}
