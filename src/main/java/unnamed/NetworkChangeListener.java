/*
 * Receives connectivity updates: whether a network is available and whether its subtype is 1.
 */
package unnamed;

public interface NetworkChangeListener {
    void onNetworkChanged(boolean isAvailable, boolean isSubTypeOne);
}
