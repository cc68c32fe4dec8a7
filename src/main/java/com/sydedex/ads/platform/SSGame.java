/*
 * Initializes the game SDK with the game id, the share app id and an optional ad id, sets the
 * channel to the fixed value "jrtt", then logs the ids.
 */
package com.sydedex.ads.platform;

import android.content.Context;
import android.text.TextUtils;

import com.sydedex.ads.platform.base.BaseGame;
import com.sydedex.ads.utils.Logger;

import unnamed.SdkConfig;
import unnamed.SdkOptions;

public class SSGame extends BaseGame {

    @Override
    public void init(Context context, String gameId, String shareAppId, String adId) {
        // An empty ad id is passed as null rather than "".
        SdkConfig.init(context, new SdkOptions.Builder(gameId, shareAppId, TextUtils.isEmpty(adId) ? null : adId).channel("jrtt").build());
        Logger.i("SSGame init success: appId=" + gameId + ", shareAppId=" + shareAppId + ", adAppId=" + adId);
    }

}
