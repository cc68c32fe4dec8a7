/*
 * Contract for launching a playable ad built from a model given through setModel.
 */
package unnamed;

import com.sw.playablead.scene.models.PlayableAdModel;

public interface PlayableAdLauncher {
    void launch();
    void release();

    boolean isReady();

    void setModel(PlayableAdModel model);

}
