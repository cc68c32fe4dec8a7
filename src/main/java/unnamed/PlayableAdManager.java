package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sw.playablead.app.PlayableAdListener;
import com.sw.playablead.app.PlayableRewardListener;
import com.sw.playablead.scene.models.PlayableAdModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The playable SDK's hub: the ads' listeners by key, and the events sent to them ("eventAction" in the Bundle) on
 * the main thread, with their trackers.
 */
public class PlayableAdManager {
    private static final PlayableAdManager instance = new PlayableAdManager();
    private static final String PREFIX = "com.sw.playablead.";

    private final Map<String, PlayableAdListener> listeners = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static PlayableAdManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        AppContextHolder.init(context);
    }

    public void addListener(String key, PlayableAdListener listener) {
        listeners.put(key, listener);
    }

    public void removeListener(String key) {
        listeners.remove(key);
    }

    /** The ad under this key is no longer shown. */
    public void release(String adKey) {
        PlayableLog.log("release " + adKey, true);
    }

    public void sendEvent(final Context context, final String key, final Bundle data) {
        main.post(new Runnable() {
            @Override
            public void run() {
                dispatch(context, key, data);
            }
        });
    }

    private void dispatch(Context context, String key, Bundle data) {
        String action = data.getString("eventAction", "");
        PlayableAdModel model = data.getParcelable("model");
        String cpAdId = model == null ? null : model.traceExtra;
        PlayableAdListener listener = key == null ? null : listeners.get(key);
        switch (action.startsWith(PREFIX) ? action.substring(PREFIX.length()) : action) {
            case "loaded":
                if (listener != null) listener.onAdLoaded();
                break;
            case "loadFailed":
                if (listener != null) listener.onAdLoadFailed();
                break;
            case "played":
                if (model != null) PlayableEventTracker.trackShow(context, model, cpAdId);
                if (listener != null) listener.onAdDisplayed();
                break;
            case "clicked":
                if (model != null) PlayableEventTracker.trackClick(context, model, data.getString("status"), cpAdId);
                if (listener != null) listener.onAdClicked();
                break;
            case "close":
                if (model != null) PlayableEventTracker.trackClose(context, model, cpAdId);
                if (listener != null) listener.onAdClosed();
                break;
            case "reward":
                if (model != null) PlayableEventTracker.trackRewardOk(context, model, cpAdId);
                if (listener instanceof PlayableRewardListener) ((PlayableRewardListener) listener).onAdReward();
                break;
            case "noReward":
                if (model != null) PlayableEventTracker.trackRewardNok(context, model, cpAdId);
                if (listener instanceof PlayableRewardListener) {
                    ((PlayableRewardListener) listener).onAdNoReward(data.getString("reason"));
                }
                break;
            default:
                PlayableLog.log("unknown event " + action, true);
        }
    }
}
