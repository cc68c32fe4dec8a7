/*
 * Event sender that binds the base sending logic to the SDK log and error-log paths, the shared
 * header keys and device store, and an empty URL suffix. It works on the queue, sending flag,
 * listener and stats that AppLog.createEventSender passes in, rather than creating its own.
 */
package unnamed;

import android.content.Context;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 事件上报
 */
public class AppLogEventSender extends BaseEventSender {

    public AppLogEventSender(
            Context context,
            JSONObject eventMagic,
            LinkedList<PeriodRecord.Entry> eventQueue,
            AtomicBoolean sending,
            BaseAppLog.StateListener listener,
            PeriodRecord.Stats stats) {
        super(context, eventMagic, eventQueue, sending, listener, stats);
    }

    @Override
    protected String getLogPath() {
        return SdkPaths.logPath;
    }

    @Override
    protected String getErrorLogPath() {
        return SdkPaths.errorLogPath;
    }

    @Override
    protected String[] getHeaderKeys() {
        return AppLog.headerKeys;
    }

    @Override
    protected GamePeriodDao createDeviceStore(Context context) {
        return AppLogDeviceStore.getInstance(context);
    }

    @Override
    protected String getUrlSuffix() {
        return "";
    }

}
