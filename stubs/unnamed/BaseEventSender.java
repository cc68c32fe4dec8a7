// Stand-in for the AppLog engine's event sender: prints each event with the log URL it would be uploaded to.
package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseEventSender {
    protected final Context context;
    protected final JSONObject header;

    protected BaseEventSender(Context context, JSONObject header, LinkedList<PeriodRecord.Entry> eventQueue,
                              AtomicBoolean sending, BaseAppLog.StateListener listener, PeriodRecord.Stats stats) {
        this.context = context;
        this.header = header;
    }

    void send(JSONObject event) {
        System.out.println("AppLog event " + getLogPath() + getUrlSuffix() + " " + event);
    }

    protected abstract String getLogPath();

    protected abstract String getErrorLogPath();

    protected abstract String[] getHeaderKeys();

    protected abstract GamePeriodDao createDeviceStore(Context context);

    protected abstract String getUrlSuffix();
}
