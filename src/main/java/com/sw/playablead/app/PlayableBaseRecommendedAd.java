/*
 * Base class for recommended playable ads. Unlike the charged variant, it owns no engine. It
 * forwards load, show, isReady and isValid to the RecommendedAdEngine singleton, keyed by this
 * instance's toString as user id. Device support is checked once, using the context held by
 * AppContextHolder. When the device is unsupported, every public operation returns false or does
 * nothing.
 */
package com.sw.playablead.app;

import android.os.Bundle;
import android.util.Log;

import unnamed.AppContextHolder;
import unnamed.PlayableSdkBase;
import unnamed.PlayableLog;
import unnamed.PlayableAdManager;
import unnamed.RecommendedAdEngine;

abstract class PlayableBaseRecommendedAd extends PlayableSdkBase {

    protected int adType;
    protected boolean isSupported;
    /**
     * Only assigned when the device is supported, so it stays null otherwise.
     */
    protected String userId;

    /**
     * Not set in this class; here it only appears in the log for a null listener.
     */
    protected String affkey;

    PlayableBaseRecommendedAd(int aAdType) {
        isSupported = isSupport(AppContextHolder.getContext());
        if (isSupported) {
            userId = toString();
            adType = aAdType;
        } else {
            printUnSupportLog();
        }

    }

    public void load() {
        if (isSupported) {
            RecommendedAdEngine.getInstance().load(userId, adType, true);
        }
    }

    public void show() {
        if (isSupported) {
            RecommendedAdEngine.getInstance().show(userId, adType);
        }
    }

    public boolean isReady() {
        // Logs at error level on every call, before support is checked.
        Log.e("PLAYABLE", "isReady isSupported:" + isSupported);
        return isSupported && RecommendedAdEngine.getInstance().isReady(userId);
    }

    /**
     * 判断广告是否有效
     *
     * @return 广告是否有效
     */
    public boolean isValid() {
        return isSupported && RecommendedAdEngine.getInstance().isValid(userId);
    }

    protected void setAdListener(PlayableAdListener aListener) {
        if (isSupported) {
            if (aListener != null) {
                PlayableAdManager.getInstance().addListener(userId, aListener);
                if (isReady()) {//如果已经加载成功着回调之前加载成功的回调一次
                    // Replays the loaded event through the manager under this userId, the same
                    // path a real load takes.
                    Bundle data = new Bundle();
                    data.putString("eventAction", "com.sw.playablead.loaded");
                    PlayableAdManager.getInstance().sendEvent(AppContextHolder.getContext(), userId, data);
                }
            } else {
                PlayableLog.log("广告位" + affkey + "：设置的回调为空!", true);
            }
        }

    }


    @Override
    public String getVersion() {
        return super.getVersion();
    }

}
