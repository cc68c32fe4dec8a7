/*
 * Process-wide device store shared by AppLog and AppLogEventSender. getInstance builds it once
 * under a lock from the application context, and its header keys come from AppLog.headerKeys.
 */
package unnamed;

import android.content.Context;

public class AppLogDeviceStore extends GamePeriodDao {

    private static final Object lock = new Object();

    private static GamePeriodDao instance;

    private AppLogDeviceStore(Context context) {
        super(context);
    }

    @Override
    protected String[] getHeaderKeys() {
        return AppLog.headerKeys;
    }

    public static GamePeriodDao getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new AppLogDeviceStore(context.getApplicationContext());
            }
        }
        return instance;
    }
}
