/*
 * Base class for charged playable ads. The constructor checks device support once. Only when the
 * device is supported does it initialise the shared ad manager and SDKs and build a
 * PlayableAdController for this instance, keyed by the instance's own toString as user id. Public
 * operations check isSupported and a non-null engine first, so on unsupported devices they do
 * nothing or return false or null. Listeners are registered with PlayableAdManager under the same
 * user id, and destroy unregisters them and drops the engine.
 */
package com.sw.playablead.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sm.up.decode.UpDecode;
import com.up.ads.UpBaseSdk;

import java.util.Map;

import unnamed.AppContextHolder;
import unnamed.PlayableAdController;
import unnamed.PlayableSdkBase;
import unnamed.PlayableLog;
import unnamed.DataStore;
import unnamed.PlayableAdManager;

//所有的playable ad 基类
abstract class PlayableBaseChargeAd extends PlayableSdkBase {

    /**
     * Fixed in the constructor. When false, no other field is assigned.
     */
    protected boolean isSupported;

    protected int adType;

    /**
     * Taken from this object's toString and used as the key for the engine, the listener registry
     * and the environment setting.
     */
    protected String userId;

    /**
     * The ad slot key supplied by the caller. load refuses to run when it is empty.
     */
    protected String affkey;

    /**
     * Null on unsupported devices and after release, which the null checks below guard against.
     */
    protected DataStore playableADEngine;

    PlayableBaseChargeAd(Context aContext, int aAdType, String aUserKey, boolean aIsTest) {

        isSupported = isSupport(aContext);
        if (isSupported) {
            PlayableAdManager.getInstance().init(aContext);
            UpBaseSdk.init(aContext, aIsTest);
            UpDecode.initWithContext(aContext);

            adType = aAdType;
            // userId is assigned before the controller is built and before setEnv runs, because
            // both take it as their key.
            userId = toString();
            affkey = aUserKey;
            playableADEngine = new PlayableAdController(aUserKey, userId, adType);
            setEnv(aIsTest);
        } else {
            printUnSupportLog();
        }
    }


    public void load() {
        if (isSupported) {
            PlayableLog.log("广告位" + affkey + "：调用load()...", true);
            // An empty slot key or a released engine is only logged; nothing is loaded.
            if (!TextUtils.isEmpty(affkey) && playableADEngine != null) {
                playableADEngine.load(userId, adType, true);
            } else {
                PlayableLog.log("广告位" + affkey + "：affkey不能为空!", true);
            }
        }
    }

    public boolean isReady() {
        // The short-circuit keeps the engine from being queried when the device is unsupported or
        // the ad has been destroyed.
        return isSupported && playableADEngine != null && playableADEngine.isReady(userId);
    }

    /**
     * 判断广告是否有效
     *
     * @return 广告是否有效
     */
    public boolean isValid() {
        // The engine's remove() tells whether the loaded ad has expired.
        return isSupported && playableADEngine != null && !playableADEngine.remove(userId);
    }

    protected void setAdListener(PlayableAdListener aListener) {
        if (isSupported) {
            if (aListener != null) {
                PlayableAdManager.getInstance().addListener(userId, aListener);
                if (isReady()) {//如果已经加载成功着回调之前加载成功的回调一次
                    Bundle data = new Bundle();
                    // The event goes through the manager under this userId with the same
                    // eventAction key a real load uses, so the listener cannot tell the replay
                    // apart from a real load.
                    data.putString("eventAction", "com.sw.playablead.loaded");
                    PlayableAdManager.getInstance().sendEvent(AppContextHolder.getContext(), userId, data);
                }
            } else {
                PlayableLog.log("广告位" + affkey + "：设置的回调为空!", true);
            }
        }

    }

    public void show() {
        if (playableADEngine != null && isSupported) {
            playableADEngine.show(userId, adType);
        }
    }

    /**
     * 获取当前offer信息
     */
    public Map<String, Object> getOfferInfo() {
        // After destroy, or on an unsupported device, there is no engine and no offer.
        return playableADEngine != null ? playableADEngine.getOfferInfo(userId) : null;
    }

    public void setDebug(boolean aIsDebug) {
        if (isSupported) {
            PlayableLog.setDebugEnabled(aIsDebug);
        }
    }

    /**
     * Forwards the environment flag to the base class, keyed by this ad's userId.
     */
    public void setEnv(boolean aIsDebug) {
        super.setEnv(userId, aIsDebug);
    }

    private void release() {
        if (isSupported) {
            // The listener is removed before the engine is released. The engine is then nulled so
            // that later load, show and isReady calls do nothing.
            PlayableAdManager.getInstance().removeListener(userId);
            if (playableADEngine != null) {
                playableADEngine.release();
            }
            playableADEngine = null;
        }
    }

    public void destroy() {
        if (isSupported) {
            release();
        }
    }

    @Override
    public String getVersion() {
        return super.getVersion();
    }

}
