package unnamed;

/**
 * Callbacks for a fragment's resume, pause, stop and destroy.
 */
public interface LifecycleListener {
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
}
