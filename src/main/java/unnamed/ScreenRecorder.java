/*
 * Starts a recording once a MediaProjection arrives and turns the end result into user feedback.
 * onProjectionReady checks the free storage and passes the projection to recordHandler as message
 * 102. A result comes back on mainHandler as message 1001 carrying RecordErrorMessages. postResult
 * then notifies the callback, shows the message, reports the code and releases everything.
 */
package unnamed;

import android.app.Activity;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Message;

public class ScreenRecorder implements CallbackHandler.MessageCallback {
    protected EventReporter errorReporter;
    private Activity activity;
    private CallbackHandler mainHandler;
    private Handler recordHandler;
    private RecordErrorMessages errorMessages;
    private ResultCallback resultCallback;
    public static final RecordMode defaultMode = RecordMode.LIGHT;

    public enum RecordMode {
        LIGHT,
        UNION
    }

    private void reportError(int code) {
        errorReporter.reportEvent(this.activity, "screen_record", "screen_record_error", code);
    }

    private void postResult(final RecordErrorMessages result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                resultCallback.onResult(result);
                ShareHelper.showMessage(activity, result.getMessage());
                // The callback, message and report use activity and resultCallback, so they run
                // before release clears both.
                reportError(result.getCode());
                release();
            }
        });
    }

    public CallbackHandler getHandler() {
        return mainHandler;
    }

    void onProjectionReady(MediaProjection mediaProjection) {
        // Too little free space left: report -2006 instead of starting the recording
        if (SystemUtil.getAvailableStorage() <= 10) {
            this.errorMessages.setCode(-2006);
            postResult(this.errorMessages);
            return;
        }

        Message message = this.recordHandler.obtainMessage(102);
        message.obj = mediaProjection;
        this.recordHandler.sendMessage(message);
    }

    @Override
    public void onMessage(Message message) {
        switch (message.what) {
            case 1001:
                postResult((RecordErrorMessages) message.obj);
                return;
            default:
                return;
        }
    }

    public void release() {
        Logger.debug("SR_Manager", "release");
        this.activity = null;
        this.resultCallback = null;
        // Pending messages on both handlers are dropped, so a queued 102 or 1001 is not handled
        // after release.
        this.mainHandler.removeCallbacksAndMessages(null);
        this.recordHandler.removeCallbacksAndMessages(null);
        ScreenRecordController.getInstance().reset();
    }
}
