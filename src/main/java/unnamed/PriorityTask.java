/*
 * Base for tasks ordered first by priority, then by submission order, and run by one shared
 * TaskExecutor2 that starts on the first submit. submit enqueues each task at most once and stamps
 * it with a global sequence number. compareTo places higher priorities first and keeps
 * first-in-first-out order within one priority. Two static helpers read a success message and a
 * lenient boolean from JSON.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public abstract class PriorityTask implements Comparable, Runnable {
    private static TaskExecutor2 executor;
    private static AtomicBoolean executorStarted;
    private final Priority priority;
    private static AtomicInteger sequence;
    private int sequenceNumber;
    /**
     * Set once by submit, so later submits of the same task are ignored.
     */
    private final AtomicBoolean queued;
    private final AtomicBoolean finished;
    private final String name;

    static {
        PriorityTask.executor = new TaskExecutor2();
        PriorityTask.executorStarted = new AtomicBoolean(false);
        PriorityTask.sequence = new AtomicInteger();
    }

    protected PriorityTask() {
        this(null, Priority.NORMAL);
    }

    protected PriorityTask(String name, Priority priority) {
        super();
        this.queued = new AtomicBoolean(false);
        this.finished = new AtomicBoolean(false);
        this.priority = priority;
        // A null or empty name falls back to the subclass's simple name.
        this.name = StringUtils.isEmpty(name) ? this.getClass().getSimpleName() : name;
    }

    protected static boolean isSuccess(JSONObject response) {
        // True only when the "message" field is exactly "success".
        return response != null && "success".equals(response.optString("message")) ?
                true : false;
    }

    public static boolean getBooleanOption(JSONObject json, String key, boolean defaultValue) {
        int value;
        // A missing or JSON-null key returns the default. An integer of 1 or more gives true and 0
        // gives false. Other values, such as negatives or non-numeric strings that optInt turns
        // into -1, fall back to optBoolean: {"k":2} gives true and {"k":"true"} gives true.
        if(json != null && !json.isNull(key)) {
            value = json.optInt(key, -1);
            if(value >= 1) {
                defaultValue = true;
            }
            else if(value == 0) {
                defaultValue = false;
            }
            else {
                defaultValue = json.optBoolean(key, defaultValue);
            }
        }
        else {
            return defaultValue;
        }

        return defaultValue;
    }

    @Override
    public void run() {
    }

    private Priority getPriority() {
        return this.priority;
    }

    public int comparePriority(PriorityTask another) {
        Priority p2 = this.getPriority();
        Priority p3 = another.getPriority();
        // A null priority sorts as NORMAL.
        if(p2 == null) {
            p2 = Priority.NORMAL;
        }
        if(p3 == null) {
            p3 = Priority.NORMAL;
        }

        // A negative result sorts this task first. HIGH (ordinal 2) against NORMAL (ordinal 1)
        // gives 1-2=-1, so HIGH runs first. With equal priorities the lower sequence number,
        // meaning the earlier submission, comes first; a task that was never submitted has
        // sequence 0.
        return p2 == p3 ? this.sequenceNumber - another.sequenceNumber : p3.ordinal() - p2.ordinal();
    }

    public boolean isFinished() {
        return this.finished.get();
    }

    public String getName() {
        return this.name;
    }

    public boolean isRepeatable() {
        return false;
    }

    @Override
    public int compareTo(Object other) {
        return this.comparePriority(((PriorityTask)other));
    }

    public boolean isCancellable() {
        return false;
    }

    public final void submit() {
        // Only the first submit of a task takes the sequence number and enqueues it. The shared
        // executor is started exactly once, by whichever submit wins the flag.
        if((this.queued.compareAndSet(false, true))) {
            this.sequenceNumber = PriorityTask.sequence.incrementAndGet();
            if((PriorityTask.executorStarted.compareAndSet(false, true))) {
                PriorityTask.executor.start();
            }

            PriorityTask.executor.enqueue(this);
        }
    }

    /**
     * Declaration order sets the ordinals used by comparePriority, so reordering these values
     * changes execution order.
     */
    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE;
    }
}
