/*
 * Receives scene changes and the end of playback from a scene host.
 */
package unnamed;

import com.sw.playablead.scene.models.SceneModel;

public interface SceneCallback {
    void onSceneChanged(SceneModel sceneModel);
    void onPlaybackEnded();
}
