package com.sydedex.ads.platform.base;

import android.content.Context;

/**
 * A game SDK that the config starts.
 */
public abstract class BaseGame {
    public abstract void init(Context context, String gameId, String shareAppId, String adId);
}
