package com.up.ads.adapter.common;

import java.util.Locale;

/**
 * The ad networks the adapters stand for.
 */
public enum AdNetworkType {
    ADMOB, ADMOB_NEW, ADMOB_R, ADCOLONY, VUNGLE, UNITY, APPLOVIN, CHARTBOOST, PLAYABLEADS, PLAYABLEADS_INNER, FACEBOOK,
    FACEBOOK_R, IRONSOURCE, IRONSOURCE_R, VK, MAIO, NEND, INNER, AMAZON;

    /** The network's name in lower case, as the placement config and the reports give it. */
    public String getNetworkName() {
        // Locale.ROOT keeps the result the same in every device language. For example, ADMOB_NEW
        // gives "admob_new".
        return name().toLowerCase(Locale.ROOT);
    }
}
