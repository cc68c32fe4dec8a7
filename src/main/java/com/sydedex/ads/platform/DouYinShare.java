/*
 * Shares a local image or video by passing its file path to a screen-record controller, then
 * relays the controller's result to the caller's share listener. Before anything is started, share
 * checks three things in order: the content has a file path, the handler has a back class name and
 * a listener, and the file exists. If any check fails it only logs and returns, and the listener
 * is never called. Otherwise it builds a RecordConfig whose output type is VIDEO for
 * ShareType.VIDEO and PICTURE for every other type. It then starts the controller, which maps
 * onFail to hippoShareFailed and onSuc to hippoShareSuccess.
 */
package com.sydedex.ads.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sydedex.ads.bean.HPShareHandler;
import com.sydedex.ads.bean.ShareContentInfo;
import com.sydedex.ads.bean.ShareType;
import com.sydedex.ads.listener.IShareListener;
import com.sydedex.ads.platform.base.BaseShare;
import com.sydedex.ads.utils.Logger;

import java.io.File;

import unnamed.RecordCallback;
import unnamed.RecordConfig;
import unnamed.ScreenRecordController;
import unnamed.ShareErrorMessages;

public class DouYinShare extends BaseShare {

    /**
     * Empty on purpose, because share reads nothing that init would set.
     */
    @Override
    public void init(Context context, String appId, String appName, String channel) {
    }

    @Override
    public void share(final Activity activity, ShareType type, ShareContentInfo shareContent, HPShareHandler hpShareHandler) {
        if (shareContent == null || TextUtils.isEmpty(shareContent.getFilePath())) {
            Log.e("hippo_sdk", "DouYinShare content is null\uff01");
            return;
        }
        if (hpShareHandler == null || TextUtils.isEmpty(hpShareHandler.getBackClassName()) || hpShareHandler.getListener() == null) {
            Log.e("hippo_sdk", "HippoShare HPShareHandler error!");
            return;
        }

        final IShareListener listener = hpShareHandler.getListener();
        File file = new File(shareContent.getFilePath());
        // A missing file is logged and returns without calling hippoShareFailed, so the caller
        // hears nothing back.
        if (!file.exists()) {
            Log.e("hippo_sdk", "The douYinShare file is not exist");
            return;
        }

        RecordConfig recordConfig = new RecordConfig();
        // Calling equals on the constant keeps a null type safe, and null falls through to
        // PICTURE.
        if (ShareType.VIDEO.equals(type)) {
            recordConfig.type = RecordConfig.OutputType.VIDEO;
        } else {
            recordConfig.type = RecordConfig.OutputType.PICTURE;
        }
        recordConfig.activity = activity;
        Logger.d("DouYin Share backClassName:" + hpShareHandler.getBackClassName());
        recordConfig.callerClassName = hpShareHandler.getBackClassName();
        // The path is put into imagePaths even when the output type is VIDEO.
        recordConfig.imagePaths.add(shareContent.getFilePath());

        ScreenRecordController.getInstance().start(new RecordCallback() {
            @Override
            public void onFail(ShareErrorMessages result) {
                Logger.e("Douyin share failed:"
                        + "errorCode=" + result.getCode() + ", errorMessage:" + result.getMessage()
                );
                if (null != listener) {
                    listener.hippoShareFailed();
                }
            }

            @Override
            public void onSuc(ShareErrorMessages result) {
                if (null != listener) {
                    listener.hippoShareSuccess();
                }
            }
        }, recordConfig);
    }

}
