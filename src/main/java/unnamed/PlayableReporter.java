/*
 * Sends the playable ad screen's four analytics events through one shared object. Each method
 * passes the model and its traceExtra to the matching PlayableEventTracker call, so a null model
 * throws a NullPointerException when traceExtra is read.
 */
package unnamed;

import android.content.Context;

import com.sw.playablead.scene.models.PlayableAdModel;

/**
 * The screen's analytics: the ad played to its end, a replay, and clicks before and at the end.
 */
public class PlayableReporter {
    /**
     * Created when the class loads; the object holds no state, so every caller shares it.
     */
    private static final PlayableReporter instance = new PlayableReporter();

    public static PlayableReporter getInstance() {
        return instance;
    }

    public void reportComplete(Context context, PlayableAdModel model) {
        PlayableEventTracker.trackShowOk(context, model, model.traceExtra);
    }

    public void reportReplay(Context context, PlayableAdModel model) {
        PlayableEventTracker.trackReplay(context, model, model.traceExtra);
    }

    public void reportClick(Context context, PlayableAdModel model) {
        PlayableEventTracker.trackBaClick(context, model, model.traceExtra);
    }

    public void reportEndClick(Context context, PlayableAdModel model) {
        PlayableEventTracker.trackLastClick(context, model, model.traceExtra);
    }
}
