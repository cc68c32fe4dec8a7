package unnamed;

import com.sw.playablead.scene.models.PlayableAdModel;

/** The recommended ad picked for a placement (no model when none could be). */
class GameLoadParams {
    String adId;
    String placementId;
    PlayableAdModel model;
    boolean needCallback;
}
