package unnamed;

/**
 * Callbacks for game start, stop, pause and resume.
 */
public interface LifecycleListener {
    void onGameStart();
    void onGameStop();
    void onGamePause();
    void onGameResume();
}
