// Stand-in for the ByteDance AppLog engine (device registration and event upload to servers that can't be had).
// It builds the request header from the app's parameters, and prints each event as its sender would upload it.
package unnamed;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseAppLog implements Thread.UncaughtExceptionHandler {
    public interface UpdateRequester {
        void requestUpdate();
    }

    public interface StateListener {
    }

    /** The events sent so far, newest last. */
    public static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());

    protected static boolean disabled;
    protected static String sessionKey;
    protected static int aid;

    protected final Context context;
    protected final JSONObject params = new JSONObject();
    protected boolean ready;
    protected boolean threadStarted;
    protected Thread.UncaughtExceptionHandler defaultHandler;
    protected String deviceId;
    protected String openudid;
    protected String clientudid;
    protected String installId;
    protected final LinkedList<PeriodRecord.Entry> eventQueue = new LinkedList<>();
    protected final AtomicBoolean sending = new AtomicBoolean(false);
    protected StateListener listener;
    protected final PeriodRecord.Stats stats = new PeriodRecord.Stats();
    private BaseEventSender sender;

    protected BaseAppLog(Context context) {
        this.context = context;
    }

    protected boolean putRequestParams(JSONObject params, Context context) {
        try {
            params.put("package", context.getPackageName());
            params.put("os", "Android");
            params.put("os_api", android.os.Build.VERSION.SDK_INT);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected void loadConfig() {
        JSONObject header = new JSONObject();
        try {
            for (String key : getHeaderKeys()) {
                if (params.has(key)) {
                    header.put(key, params.get(key));
                }
            }
        } catch (Exception e) {
            header = null;
        }
        createDeviceStore(context);
        sender = createEventSender(header);
        onConfigLoaded(header, true);
    }

    protected abstract String getRegisterUrl();

    protected abstract String[] getHeaderKeys();

    protected abstract GamePeriodDao createDeviceStore(Context context);

    protected abstract BaseEventSender createEventSender(JSONObject header);

    protected void onConfigLoaded(JSONObject header, boolean firstTime) {
        System.out.println("AppLog header " + header);
    }

    protected void sendPendingEvents() {
        synchronized (eventQueue) {
            while (sender != null && !eventQueue.isEmpty()) {
                send(eventQueue.removeFirst().event);
            }
        }
    }

    protected void onActivityStarted(Activity activity) {
    }

    protected void onActivityStopped(Activity activity) {
    }

    protected void sendEvent(String category, String tag, String label, long value, long extValue, boolean isAd,
                             JSONObject extra) {
        JSONObject event = new JSONObject();
        try {
            event.put("category", category).put("tag", tag).put("label", label).put("value", value)
                    .put("ext_value", extValue).put("is_ad_event", isAd ? 1 : 0).put("params", extra);
        } catch (Exception ignored) {
        }
        synchronized (eventQueue) {
            if (sender == null) {
                eventQueue.add(new PeriodRecord.Entry(event));
                return;
            }
        }
        send(event);
    }

    private void send(JSONObject event) {
        events.add(event);
        sender.send(event);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
