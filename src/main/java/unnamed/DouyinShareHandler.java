/*
 * Sends recorded video or images to an external share app through ApiHandler and reports the
 * outcome to a RecordCallback and to analytics. share checks in order that the app is installed,
 * that it supports sharing and that paths exist, failing with -1001, -1002 or -1003 after showing
 * the message and reporting an event. The share call does not signal success: a broadcast caught
 * by shareReceiver calls onSuc with code 0 and stops ScreenRecordController. The receiver and an
 * activity-lifecycle hook are registered in the constructor and removed when the request's
 * activity is destroyed or release is called.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

public class DouyinShareHandler {
    private Context context;
    private RecordConfig request;
    private RecordCallback callback;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    protected EventReporter reporter = new EventReporter("Light_GAME");
    /**
     * Any broadcast that matches the filter counts as success; the intent's contents are not
     * examined.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onShareSuccess();

        }
    };
    /**
     * Registers immediately, so the receiver listens before any share call. The context's
     * application context must be an Application for the casts used to register and unregister the
     * hooks.
     */
    DouyinShareHandler(Context context) {
        this.context = context;
        registerLifecycle();
    }

    /**
     * callback may be null before share or after release; then only the event and the recorder
     * stop happen. With no stored request, the video tag is used.
     */
    private void onShareSuccess() {
        if (callback != null) {
            ShareErrorMessages messages = new ShareErrorMessages();
            messages.allowRetry = true;
            messages.setCode(0);
            callback.onSuc(messages);
        }
        String tag;
        if (request != null) {
            tag = request.type == RecordConfig.OutputType.VIDEO ? "douyin_share_type_video_success" : "douyin_share_type_image_success";
        } else {
            tag = "douyin_share_type_video_success";
        }
        reporter.reportEvent(this.context, "share_douyin", tag);
        ScreenRecordController.getInstance().stop();
    }


    private void registerLifecycle() {

        registerReceiver();
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            // Only the destruction of the activity from the latest request ends listening. Both
            // the hooks and the receiver are removed, so later broadcasts no longer reach this
            // handler.
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (request != null && request.activity == activity) {
                    ((Application)context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    unregisterReceiver();
                }
            }
        };
        ((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Registration failures are logged and not rethrown, which leaves the handler unable to see
     * success broadcasts.
     */
    private void registerReceiver() {
        try {
            // The Douyin app sends this broadcast, so the receiver must be exported (required from Android 14).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.registerReceiver(shareReceiver, new IntentFilter("com.aweme.opensdk.action.stay.in.dy"), Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(shareReceiver, new IntentFilter("com.aweme.opensdk.action.stay.in.dy"));
            }
        } catch (Exception e) {
            Logger.error("share", e.getMessage());
        }
    }

    /**
     * Unregistering twice, as after both activity destruction and release, throws
     * IllegalArgumentException, which is caught and logged here.
     */
    private void unregisterReceiver() {
        try {
            context.unregisterReceiver(shareReceiver);
        } catch (Exception e) {
            Logger.error("share", e.getMessage());
        }
    }

    RecordConfig getRequest() {
        return request;
    }

    /**
     * callback and request are stored before validation, so getRequest and getCallback reflect the
     * latest call even when it fails. request.imagePaths must not be null. A successful call only
     * reports a share-started event; the success event waits for the broadcast.
     */
    void share(RecordCallback callback, RecordConfig request) {
        this.callback = callback;
        this.request = request;
        ShareErrorMessages messages = new ShareErrorMessages();

        ApiHandler apiHandler = ApiHandlerFactory.create(request.activity);
        if (!apiHandler.isAppInstalled()) {
            messages.setCode(-1001);
            ShareHelper.showMessage(request.activity, messages.getMessage());
            reporter.reportEvent(request.activity.getApplicationContext(), "share_douyin_error_code", "douyin_app_un_installed", messages.getCode());
            callback.onFail(messages);
            return;
        }

        if (!apiHandler.isShareSupported()) {
            messages.setCode(-1002);
            ShareHelper.showMessage(request.activity, messages.getMessage());
            reporter.reportEvent(request.activity.getApplicationContext(), "share_douyin_error_code", "douyin_app_un_sup", messages.getCode());
            callback.onFail(messages);
            return;
        }
        if (request.imagePaths.isEmpty()) {
            messages.setCode(-1003);
            ShareHelper.showMessage(request.activity, messages.getMessage());
            reporter.reportEvent(request.activity.getApplicationContext(), "share_douyin_error_code", "douyin_error_other", messages.getCode());
            callback.onFail(messages);
            return;
        }

        Share.Request shareRequest = new Share.Request();
        MediaContent mediaContent = new MediaContent();
        // Both media types take the same path list; only the wrapper object differs.
        if (request.type == RecordConfig.OutputType.VIDEO) {
            VideoObject object = new VideoObject();
            object.paths = request.imagePaths;
            mediaContent.media = object;
        } else {
            ImageObject object = new ImageObject();
            object.paths = request.imagePaths;
            mediaContent.media = object;
        }
        shareRequest.content = mediaContent;
        shareRequest.type = request.type.getName();
        shareRequest.entryClass = "com.ss.union.sdk.videoshare.activity.BdEntryActivity";
        apiHandler.share(shareRequest);
        String tag = request.type == RecordConfig.OutputType.VIDEO ? "douyin_share_type_video" : "douyin_share_type_image";
        reporter.reportEvent(request.activity.getApplicationContext(), "share_douyin", tag);
    }

    RecordCallback getCallback() {
        return callback;
    }

    /**
     * Removes both registrations and drops callback and request. Calling it after the
     * activity-destroy cleanup reaches the caught double-unregister case.
     */
    public void release() {
        ((Application)context.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        unregisterReceiver();
        callback = null;
        request = null;
    }
}
