// Stand-in for the AppLog engine's worker thread: it has no queued work of its own here.
package unnamed;

public class WorkerThread extends Thread {
    public WorkerThread() {
        super("AppLogWorker");
    }
}
