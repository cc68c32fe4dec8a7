/*
 * Takes a snapshot of the host app's package name and the device's model and Android API level as
 * a plain value object.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

/**
 * The device and app the SDK runs on.
 */
public class ClientInfo {
    public String packageName;
    public String deviceModel;
    public int osApi;

    public static ClientInfo create(Context context) {
        ClientInfo info = new ClientInfo();
        info.packageName = context.getPackageName();
        info.deviceModel = Build.MODEL;
        // The platform's SDK_INT, for example 28 on Android 9.
        info.osApi = Build.VERSION.SDK_INT;
        return info;
    }
}
