/*
 * Turns system connectivity broadcasts into calls on registered listeners through one shared
 * instance that is created lazily. register installs a single receiver for CONNECTIVITY_CHANGE.
 * Each broadcast reads the availability and whether the subtype is 1, copies the listener list
 * under its lock and calls every listener outside the lock, so listeners may add or remove
 * themselves during the callback. An exception from one listener is printed and does not stop the
 * rest.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.up.channel.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetworkMonitor {
    private static NetworkMonitor instance;
    private List<NetworkChangeListener> listeners;
    private BroadcastReceiver receiver;
    /**
     * Set only after registerReceiver succeeds, so a failed registration can be tried again by a
     * later register call.
     */
    private boolean registered;

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    public boolean isRegistered() {
        return this.registered;
    }

    public void register(Context context) {
        if (!isRegistered()) {
            this.receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, Intent intent) {
                    try {
                        final boolean isNetworkAvailable = Util.isNetworkAvailable(context);
                        final boolean isSubTypeOne = Util.getNetworkSubType(context) == 1;
                        if (NetworkMonitor.this.listeners != null) {
                            ArrayList<NetworkChangeListener> arrayList = new ArrayList<>();
                            synchronized (NetworkMonitor.this.listeners) {
                                arrayList.addAll(NetworkMonitor.this.listeners);
                            }
                            Iterator<NetworkChangeListener> it = arrayList.iterator();
                            while (it.hasNext()) {
                                try {
                                    // Every listener gets the same two values, computed once per
                                    // broadcast.
                                    it.next().onNetworkChanged(isNetworkAvailable, isSubTypeOne);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            try {
                context.registerReceiver(this.receiver, intentFilter);
                this.registered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addListener(NetworkChangeListener networkChangeListener) {
        // The list is created on the first add, and duplicates by equals are ignored, so a
        // listener is called at most once per broadcast.
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }
        synchronized (this.listeners) {
            if (!this.listeners.contains(networkChangeListener)) {
                this.listeners.add(networkChangeListener);
            }
        }
    }

    public void removeListener(NetworkChangeListener networkChangeListener) {
        // listeners is null until the first addListener(), and then there is nothing to remove.
        if (this.listeners == null) {
            return;
        }
        synchronized (this.listeners) {
            if (this.listeners.contains(networkChangeListener)) {
                this.listeners.remove(networkChangeListener);
            }
        }
    }
}
