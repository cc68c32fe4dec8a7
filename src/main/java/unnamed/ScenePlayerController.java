/*
 * Plays a playable ad's scenes as one concatenated video and maps the player position back to
 * scenes. The constructor keeps only scenes whose video file exists and creates the player, the
 * view and a polling thread. attachPlayer prepares the concatenated source, and play starts
 * playback and polling. Each poll calls isReady, which reports the end of playback once, and
 * updateProgress, which reports scene changes and pauses at terminal scenes. release stops the
 * player and the polling.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.sw.playablead.exoplayer2.ui.SimpleExoPlayerView;
import com.sw.playablead.scene.models.PlayableAdModel;
import com.sw.playablead.scene.models.SceneModel;
import com.sw.playablead.scene.player.SceneVideoTimeLine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScenePlayerController implements SceneHost<SceneContent> {
    private SceneVideoTimeLine timeline;
    /**
     * currentScene and sceneIndex are volatile because callers write them while updateProgress
     * reads them from the poll handler.
     */
    private volatile SceneModel currentScene;
    private List<SceneModel> playableScenes;
    private SceneCallback listener;
    private ManagedPlayer exoPlayer;
    private SimpleExoPlayerView playerView;
    private PlayableAdModel adModel;
    private volatile int sceneIndex;
    private PlayerStateThread stateQuery;

    /**
     * A value of -1 means no window has been paused on yet. It stops updateProgress from pausing
     * twice at the same window.
     */
    private int lastReportedIndex = -1;
    /**
     * Limits onPlaybackEnded to one call each time the player enters the ended state.
     */
    private boolean endNotified;

    public ScenePlayerController(Context context, PlayableAdModel adModel) {
        this.adModel = adModel;
        playableScenes = new ArrayList<>();
        DefaultLoadControl loadControl = new DefaultLoadControl();
        // 1. 创建播放器
        exoPlayer = PlayerFactory.create(context.getApplicationContext(), loadControl);
        // The player gets the application context, while the view uses the context that was passed
        // in.
        playerView = new SimpleExoPlayerView(context);
        stateQuery = new PlayerStateThread(this);

        // 2. 筛选视频文件存在的场景
        for (int i = 0; i < adModel.scenes.size(); i++) {
            SceneModel scene = adModel.scenes.get(i);

            // Scenes with an empty name or a missing file are dropped, so positions in
            // playableScenes can differ from those in adModel.scenes.
            if (!TextUtils.isEmpty(scene.name)) {
                String filePath = adModel.resourceDir + File.separator + scene.name;
                if (new File(filePath).exists()) {
                    playableScenes.add(scene);
                }
            }
        }
        timeline = new SceneVideoTimeLine(playableScenes);
    }

    @Override
    public void setSceneIndex(int sceneIndex) {
        this.sceneIndex = sceneIndex;
    }

    @Override
    public SceneContent getPlayer() {
        return getInternalPlayer();
    }

    // 播放
    @Override
    public void play() {
        if (exoPlayer != null) {
            // isReady returns playWhenReady, so setting it to true first lets the poll requested
            // below keep running.
            exoPlayer.setPlayWhenReady(true);
        }

        if (stateQuery != null) {
            // Each call posts another query message, which starts a new chain of 10 ms polls.
            stateQuery.requestQuery();
        }
    }

    @Override
    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void release() {
        // The listener is cleared first, so no scene or end callback fires during or after
        // release.
        listener = null;
        if (exoPlayer != null) {
            exoPlayer.release();
        }

        if (stateQuery != null) {
            stateQuery.shutdown();
        }
    }

    @Override
    public void attachPlayer() {
        // With no playable scene nothing is prepared and the view gets no player.
        if (playableScenes != null && playableScenes.size() > 0 && exoPlayer != null && playerView != null) {
            MediaSource source = buildMediaSource();
            if (source != null) {
                exoPlayer.prepare(source);
            }
            playerView.setPlayer(exoPlayer);
        }
    }

    @Override
    public boolean isReady() {
        // Side effect: the first call once the player is in the ended state notifies the listener;
        // PlayerStateThread calls this every 10 ms.
        notifyPlaybackEnded();
        // This reports playWhenReady, not buffering, so pause() stops the polling at the next
        // tick.
        return exoPlayer != null ? exoPlayer.getPlayWhenReady() : false;
    }

    @Override
    public View getView() {
        return playerView;
    }

    @Override
    public void selectScene(int sceneIndex) {
        // sceneIndex indexes the unfiltered adModel.scenes, and an out-of-range value throws. The
        // match is made on scene.index. A scene whose file was missing leaves relativeIndex at -1,
        // and nothing happens.
        SceneModel selectScene = adModel.scenes.get(sceneIndex);
        int relativeIndex = -1;
        for (int i = 0; i < playableScenes.size(); i++) {
            if (playableScenes.get(i).index == selectScene.index) {
                relativeIndex = i;
                break;
            }
        }
        if (relativeIndex != -1) {
            // The timeline value is compared with the current window index, so it is used as a
            // player window index.
            int absoluteIndex = toAbsoluteIndex(relativeIndex);
            // -9223372036854775807L: position not set
            if (exoPlayer.getCurrentWindowIndex() != absoluteIndex) {
                exoPlayer.seekTo(absoluteIndex, -9223372036854775807L);
            } else {
                // 从第一个场景进行回退
                if (selectScene.index == 1) {
                    // Selecting the window already playing seeks only for the scene with index 1,
                    // which restarts it.
                    exoPlayer.seekTo(absoluteIndex, -9223372036854775807L);
                }
            }
        }
    }

    /**
     * This is the only synchronized method, so progress updates run one at a time.
     */
    @Override
    public synchronized void updateProgress() {
        if (exoPlayer != null) {
            long curTime = exoPlayer.getCurrentPosition();         //当前播放时长
            long totalTime = exoPlayer.getDuration();
            // Milliseconds left in the current window. For example, duration 5000 and position
            // 4950 give 50, and 50 <= 100 counts as the end of the window.
            long diff = totalTime - curTime;

            int curAbsSceneIndex = exoPlayer.getCurrentWindowIndex();
            int curRelSceneIndex = toRelativeIndex(curAbsSceneIndex);
            SceneModel sceneModel = getSceneAt(curRelSceneIndex);

            if (sceneModel != null && (currentScene == null || currentScene.index != sceneModel.index
                    || currentScene.index == 1)) {
                // The scene with index 1 passes this test on every poll, so it is reported again
                // every 10 ms while it plays.
                currentScene = sceneModel;
                if (listener != null) {
                    listener.onSceneChanged(currentScene);
                }
            }

            // 场景视频播放结束
            if (diff <= 100 && lastReportedIndex != curAbsSceneIndex && sceneModel != null
                    && sceneModel.isTerminal() && !sceneModel.isReward && sceneIndex != sceneModel.index) {
                // Pauses only near the end of a window not yet handled, at a terminal scene that
                // is not a reward and whose index differs from the one given to setSceneIndex.
                // Pausing makes isReady false, which stops the polling.
                lastReportedIndex = curAbsSceneIndex;
                pause();
            }

        }
    }

    public SceneContent getInternalPlayer() {
        return exoPlayer;
    }

    // SceneHost Interface implement
    @Override
    public void setListener(SceneCallback listener) {
        this.listener = listener;
    }


    private void notifyPlaybackEnded() {
        // 4: playback ended
        if (exoPlayer != null && exoPlayer.getPlaybackState() == 4) {
            // Gated by both the listener and the flag, so each entry into the ended state is
            // reported at most once.
            if (listener != null && !endNotified) {
                endNotified = true;
                listener.onPlaybackEnded();
            }
        } else {
            // Resetting outside the ended state lets a later end be reported again.
            endNotified = false;
        }
    }

    private MediaSource buildMediaSource() {
        // The same bandwidth meter, track factory and allocator are shared by every scene source.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultTrackSelectionFactory factory = new DefaultTrackSelectionFactory(bandwidthMeter);
        // This is the MediaSource representing the media to be played.
        DefaultAllocator allocator = new DefaultAllocator();
        ArrayList<MediaSource> concatenationSource = new ArrayList<>();
        for (int i = 0; i < playableScenes.size(); i++) {
            SceneModel scene = playableScenes.get(i);
            String filePath = adModel.resourceDir + File.separator + scene.name;
            // Reward scenes are wrapped in a ClippingMediaSource; other scenes are added
            // unchanged.
            if (scene.isReward) {
                Uri uri = Uri.parse(filePath);
                ExtractorMediaSource videoSource = new ExtractorMediaSource(uri, factory, allocator, null, null);
                concatenationSource.add(new ClippingMediaSource(videoSource, 10000000));
            } else {
                Uri uri = Uri.parse(filePath);
                ExtractorMediaSource videoSource = new ExtractorMediaSource(uri, factory, allocator, null, null);
                concatenationSource.add(videoSource);
            }
        }
        // Sources follow the order of playableScenes, so that list's order is the order of the
        // concatenation.
        MediaSource[] mediaSources = concatenationSource.toArray(new MediaSource[concatenationSource.size()]);

        return new ConcatenatingMediaSource(mediaSources);
    }

    int toAbsoluteIndex(int sceneIndex) {
        // Both index mappings go through the timeline built from playableScenes in the
        // constructor.
        return timeline.getStartTime(sceneIndex);
    }

    int toRelativeIndex(int sceneIndex) {
        return timeline.findSegment(sceneIndex);
    }

    SceneModel getSceneAt(int relativeIndex) {
        // An index outside the list gives null instead of an exception, and updateProgress then
        // skips its scene logic.
        return relativeIndex < playableScenes.size() && relativeIndex >= 0
                ? playableScenes.get(relativeIndex) : null;
    }

}
