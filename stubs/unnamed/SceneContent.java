// Stand-in for the SDK's repackaged ExoPlayer: the player as the screen sees it.
package unnamed;

public interface SceneContent {
    boolean isPlaying();
}
