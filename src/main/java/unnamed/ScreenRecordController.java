/*
 * One shared coordinator for screen recording and sharing. start creates a session from the first
 * config's Activity and delegates to it, and later starts reuse that session until stop releases
 * it. The getters read the callback and config through the session and the handler through
 * screenRecorder, and they return null when that object is absent.
 */
package unnamed;

import android.media.projection.MediaProjection;
import android.os.Looper;
import android.os.Message;

public class ScreenRecordController implements CallbackHandler.MessageCallback {
    private static ScreenRecordController instance = null;
    /**
     * Bound to the main looper; onMessage ignores every message it receives.
     */
    private CallbackHandler handler = new CallbackHandler(Looper.getMainLooper(), this);
    private DouyinShareHandler session;
    private ScreenRecorder screenRecorder;

    public static ScreenRecordController getInstance() {
        if (instance == null) {
            synchronized (ScreenRecordController.class) {
                if (instance == null) {
                    instance = new ScreenRecordController();
                }
            }
        }
        return instance;
    }

    public synchronized void start(RecordCallback recordCallback, RecordConfig recordConfig) {
        if (session == null) {
            session = new DouyinShareHandler(recordConfig.activity);
        }
        // The session keeps the Activity it was created with, even if a later config names
        // another.
        session.share(recordCallback, recordConfig);
    }

    public void onProjectionReady(MediaProjection mediaProjection) {
        this.screenRecorder.onProjectionReady(mediaProjection);
    }

    @Override
    public void onMessage(Message message) {
    }

    public CallbackHandler getHandler() {
        return this.screenRecorder != null ? this.screenRecorder.getHandler() : null;
    }

    void reset() {
        // Called by ScreenRecorder.release, so the finished recorder is dropped.
        this.screenRecorder = null;
    }

    public RecordCallback getCallback() {
        return this.session == null ? null : this.session.getCallback();
    }

    public RecordConfig getConfig() {
        return this.session == null ? null : this.session.getRequest();
    }

    public void stop() {
        if (session != null) {
            session.release();
            session = null;
        }
    }
}
