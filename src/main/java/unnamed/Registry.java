package unnamed;

/**
 * Holds the registered device identity.
 */
public class Registry {
    private static DeviceIdentity identity;

    /**
     * A later call replaces the identity, and null clears it.
     */
    public static void register(DeviceIdentity identity) {
        Registry.identity = identity;
    }
}
