/*
 * Contract for an object that drives scene playback for a given player type. ScenePlayerController
 * implements it, and PlayerStateThread polls its isReady and updateProgress.
 */
package unnamed;

import android.view.View;

/**
 * 场景主持人：负责管理多个场景数据、与播放器的交互、与View的交互
 * 1. 多场景管理
 * 2. 事件管理
 * 3. 播放器管理
 * 4. View
 */
public interface SceneHost<Player> {
    /**
     * 提供播放器供子PlayerView使用
     */
    Player getPlayer();
    void setListener(SceneCallback listener);
    void play();
    void pause();
    void release();
    void selectScene(int sceneIndex);
    void attachPlayer();
    boolean isReady();
    View getView();

    void setSceneIndex(int index);

    void updateProgress();
}
