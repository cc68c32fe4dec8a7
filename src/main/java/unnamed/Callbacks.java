/*
 * Keeps two process-wide registries, one of callbacks and one of observers, each free of
 * duplicates, plus a connectivity check that asks the system for the active network. Both lists
 * are copy-on-write, so readers can iterate them while another thread registers.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's registered callbacks and observers, and the network check.
 */
public class Callbacks {
    public interface Callback {
    }

    public interface Listener {
    }

    private static final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private static final List<Listener> observers = new CopyOnWriteArrayList<>();

    public static void addCallback(Callback callback) {
        // The contains check uses the callback's equals, so registering the same instance twice
        // keeps one entry.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void addObserver(Listener listener) {
        if (!observers.contains(listener)) {
            observers.add(listener);
        }
    }

    /**
     * True only for an active network that is connected; a missing ConnectivityManager counts as
     * offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
