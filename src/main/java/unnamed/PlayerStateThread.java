/*
 * Polls a scene host through a Handler while playback is active. requestQuery posts message 1.
 * Each message calls queryPlayerState, which updates progress while host.isReady is true and
 * reposts itself 10 ms later. Polling ends by itself once isReady turns false, and only another
 * requestQuery restarts it.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 播放器状态查询线程：播放时每 10ms 更新一次场景进度
 */
final class PlayerStateThread extends HandlerThread {
    private SceneHost<SceneContent> host;
    private QueryHandler queryHandler;

    PlayerStateThread(SceneHost<SceneContent> host) {
        super("PlayerStateQuery");
        this.host = host;
        queryHandler = new QueryHandler(this);
        start();
    }

    void requestQuery() {
        queryHandler.obtainMessage(1).sendToTarget();
    }

    private void queryPlayerState() {
        // host.isReady can have side effects: ScenePlayerController reports the end of playback
        // from it.
        if (host != null && host.isReady()) {
            host.updateProgress();
            Message m = queryHandler.obtainMessage();
            m.what = 1;
            queryHandler.sendMessageDelayed(m, 10);
        }
    }

    void shutdown() {
        // Clearing the reference first turns any message already queued into a no-op.
        queryHandler.detach();
        quit();
    }

    static final class QueryHandler extends Handler {
        /**
         * A weak reference, so pending delayed messages do not keep the thread object alive after
         * it is dropped.
         */
        private WeakReference<PlayerStateThread> ownerRef;
        QueryHandler(PlayerStateThread thread) {
            ownerRef = new WeakReference<>(thread);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (ownerRef != null && ownerRef.get() != null) {
                        ownerRef.get().queryPlayerState();
                    }
                    break;
                default:break;
            }


        }

        void detach() {
            ownerRef.clear();
        }

    }
}
