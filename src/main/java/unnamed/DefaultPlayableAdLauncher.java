/*
 * Opens the playable-ad screen for the model given to setModel. launch puts the model in a Bundle
 * inside an Intent for PlayableActivity and starts it from the context held by AppContextHolder.
 * isReady accepts the model only when it has a name, its resource directory exists and it has at
 * least one scene.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sw.playablead.scene.models.PlayableAdModel;
import com.sw.playablead.scene.view.PlayableActivity;

import java.io.File;

public class DefaultPlayableAdLauncher implements PlayableAdLauncher {

    private PlayableAdModel model;

    @Override
    public void setModel(PlayableAdModel model) {
        this.model = model;
    }

    public String getModelName() {
        return model == null ? "" : model.name;
    }

    @Override
    public void launch() {
        // With no context held, launch does nothing and no activity starts.
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("playableModel", model);

        Intent intent = new Intent(context, PlayableActivity.class);
        intent.putExtra("playableModelBundle", bundle);
        // NEW_TASK is needed when the context is not an Activity, such as an application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Only an Activity can override its transition; passing 0 for both values turns off the
        // enter and exit animations.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    @Override
    public void release() {
    }


    @Override
    public boolean isReady() {
        boolean isReady = false;
        // getModelName returns "" for a null model, so a null model fails here before any model
        // field is read.
        if (!TextUtils.isEmpty(getModelName())) {
            File file = new File(model.tempDir);
            file = new File(model.resourceDir);
            if (file.exists()) {
                if (model != null && model.scenes != null && model.scenes.size() > 0) {
                    isReady = true;
                }
            }
        }
        return isReady;
    }
}
