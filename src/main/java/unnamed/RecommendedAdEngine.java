/*
 * Keeps one ready ad launcher per placement. load asks the worker for an ad, and the answer comes
 * back as a message on a main-thread handler, which stores a launcher and the ad id under the
 * placement and may send a loaded or loadFailed event. show takes both entries out, launches,
 * records the play and asks for the next ad. Nothing loads or shows until setAppKey has made a
 * worker, and release drops the worker and every ready ad.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The recommended ads of the app: its worker picks an ad for each placement that asks, this keeps the picked ad's
 * launcher until it is shown, tells the placement it loaded or failed, and asks for the next after a show.
 */
public class RecommendedAdEngine {
    private static final RecommendedAdEngine instance = new RecommendedAdEngine();

    /**
     * Both maps are keyed by placement id, and the handler, show and release always fill or empty
     * them together.
     */
    private final Map<String, DefaultPlayableAdLauncher> ready = new ConcurrentHashMap<>();
    private final Map<String, String> readyAdIds = new ConcurrentHashMap<>();
    /**
     * Runs on the main looper. Code 1 with a model replaces any earlier launcher for that
     * placement, code 1 without a model stores and reports nothing, and code 2 only reports the
     * failure.
     */
    private final Handler results = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            GameLoadParams params = (GameLoadParams) msg.obj;
            if (msg.what == 1 && params.model != null) {
                DefaultPlayableAdLauncher launcher = new DefaultPlayableAdLauncher();
                launcher.setModel(params.model);
                ready.put(params.placementId, launcher);
                readyAdIds.put(params.placementId, params.adId);
                report(params, "com.sw.playablead.loaded");
            } else if (msg.what == 2) {
                report(params, "com.sw.playablead.loadFailed");
            }
        }
    };
    private String appKey;
    private PlayableRecommendAdEngine worker;

    public static RecommendedAdEngine getInstance() {
        return instance;
    }

    /** Starts the worker for the app, once per app key. */
    public synchronized void setAppKey(String appKey) {
        // TextUtils.equals treats two nulls as equal, so a repeat call with the same key keeps the
        // running worker; a new key destroys the old worker first but leaves ads already picked in
        // the maps.
        if (worker == null || !TextUtils.equals(this.appKey, appKey)) {
            if (worker != null) {
                worker.destroy();
            }
            this.appKey = appKey;
            worker = new PlayableRecommendAdEngine(appKey, results);
        }
    }

    public synchronized void load(String placementId, int adType, boolean needCallback) {
        // With no worker the request is dropped and no event is sent.
        if (worker != null) {
            worker.takeAd(placementId, adType, needCallback);
        }
    }

    public synchronized void show(String placementId, int adType) {
        // Both entries are removed before the checks, so a launcher that is not ready is thrown
        // away, isReady turns false, and no new ad is requested.
        DefaultPlayableAdLauncher launcher = ready.remove(placementId);
        String adId = readyAdIds.remove(placementId);
        if (launcher == null || !launcher.isReady() || worker == null) {
            return;
        }
        launcher.launch();
        worker.recordPlay(adId);
        // needCallback is false here, so refilling the placement after a show sends no loaded or
        // loadFailed event.
        worker.takeAd(placementId, adType, false);
    }

    public boolean isReady(String placementId) {
        DefaultPlayableAdLauncher launcher = ready.get(placementId);
        return launcher != null && launcher.isReady();
    }

    /** A picked recommended ad stays valid until it is shown. */
    public boolean isValid(String placementId) {
        return isReady(placementId);
    }

    public synchronized void release() {
        if (worker != null) {
            worker.destroy();
            worker = null;
        }
        appKey = null;
        ready.clear();
        readyAdIds.clear();
    }

    private static void report(GameLoadParams params, String action) {
        // Events go out only when the load that picked the ad asked for a callback.
        if (params.needCallback) {
            Bundle data = new Bundle();
            data.putString("eventAction", action);
            PlayableAdManager.getInstance().sendEvent(AppContextHolder.getContext(), params.placementId, data);
        }
    }
}
