/*
 * Share platform contract: init with the app's id, name and channel, then share content of the
 * given type, passing the handler that carries the return class and the listener.
 */
package com.sydedex.ads.platform.base;

import android.app.Activity;
import android.content.Context;

import com.sydedex.ads.bean.HPShareHandler;
import com.sydedex.ads.bean.ShareContentInfo;
import com.sydedex.ads.bean.ShareType;

/**
 * A platform the game shares to.
 */
public abstract class BaseShare {
    public abstract void init(Context context, String appId, String appName, String channel);

    public abstract void share(Activity activity, ShareType type, ShareContentInfo shareContent, HPShareHandler handler);
}
