package unnamed;

/**
 * The device's identity for the Douyin key.
 */
public class DeviceIdentity {
    private final String appKeyDouyin;

    public DeviceIdentity(String appKeyDouyin) {
        this.appKeyDouyin = appKeyDouyin;
    }
}
