package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Choreographer;
import android.view.WindowManager;

/**
 * Smooths frame release times and aligns them to the display's vsyncs, to reduce jitter.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public final class VsyncTimeSmoother {
    /** Minimum number of frames before smoothed times are used. */
    private static final int MIN_FRAME_COUNT = 6;
    /**
     * Shared by every smoother; null only when useVsync is false.
     */
    private final VsyncFrameSource frameSource;
    private final long vsyncPeriodNanos;
    private final long maxLatencyNanos;
    private final boolean useVsync;

    private boolean smoothing;
    private long lastInputTime;
    private long lastSmoothedTime;
    private long frameCount;
    private long baseTimeNanos;
    private long lastOffsetNanos;
    private long prevSmoothedTime;

    /**
     * Creates a smoother using the refresh rate of the default display.
     */
    public VsyncTimeSmoother(Context context) {
        // The refresh rate is read once here, so later display rate changes are not picked up.
        this(getRefreshRate(context), true);
    }

    private VsyncTimeSmoother(double refreshRateFps, boolean useVsync) {
        this.useVsync = useVsync;
        if (useVsync) {
            frameSource = VsyncFrameSource.getInstance();
            // For example, 60 fps gives 1000000000 / 60 = 16666666 ns, which makes maxLatencyNanos
            // 13333332 ns.
            vsyncPeriodNanos = (long) (1000000000L / refreshRateFps);
            // Offset subtracted from the vsync-aligned time: 80% of a vsync period.
            this.maxLatencyNanos = vsyncPeriodNanos * 80 / 100;
        } else {
            frameSource = null;
            // These -1 values are never used: smoothFrameTime returns early because frameSource is
            // null.
            vsyncPeriodNanos = -1;
            maxLatencyNanos = -1;
        }
    }

    /**
     * Starts listening for vsyncs.
     */
    public void start() {
        // Makes the next smoothFrameTime call rebase on its own timestamps.
        smoothing = false;
        if (useVsync) {
            // The frame source is shared and counts registrations, so each start needs a matching
            // stop.
            frameSource.startListening();
        }
    }

    /**
     * Stops listening for vsyncs.
     */
    public void stop() {
        if (useVsync) {
            frameSource.stopListening();
        }
    }

    /**
     * Calculates a smoothed, vsync-aligned release time in nanoseconds.
     *
     * @param rawTimestamp The frame timestamp; it is multiplied by 1000 to get nanoseconds.
     * @return The smoothed release time.
     */
    public long smoothFrameTime(long rawTimestamp, long systemCurrentTimeMillis) {
        // Scale the raw timestamp by 1000 to nanoseconds.
        long currentTime = 1000 * rawTimestamp;

        long inputTime;
        long outputTime;
        if (smoothing) {
            // A repeated raw timestamp is not a new frame, so frameCount and prevSmoothedTime stay
            // unchanged.
            if (rawTimestamp != lastInputTime) {
                // A new input timestamp counts as a new frame.
                frameCount++;
                prevSmoothedTime = lastSmoothedTime;
            }
            // Smoothed times are used only from the sixth distinct frame after a rebase; before
            // that, raw times pass through.
            if (frameCount >= MIN_FRAME_COUNT) {
                //  时间相对于 baseTimeNanos 线性增长
                inputTime = (currentTime - baseTimeNanos) / frameCount + prevSmoothedTime;
                if (hasLargeDrift(inputTime, systemCurrentTimeMillis)) {
                    // Drifted too far; restart smoothing.
                    smoothing = false;
                    // Falls back to the raw times; the block below then rebases on them.
                    outputTime = systemCurrentTimeMillis;
                    inputTime = currentTime;
                } else {
                    // Maps the smoothed input time onto the output timeline anchored at
                    // lastOffsetNanos.
                    outputTime = inputTime - baseTimeNanos + lastOffsetNanos;
                }
            } else {
                if (hasLargeDrift(currentTime, systemCurrentTimeMillis)) {
                    // Drifted too far; restart smoothing.
                    smoothing = false;
                }
                // Not enough frames yet; use the unsmoothed times.
                outputTime = systemCurrentTimeMillis;
                inputTime = currentTime;
            }
        } else {
            outputTime = systemCurrentTimeMillis;
            inputTime = currentTime;
        }
        // Rebases on the first call, after start() and after any drift: both timelines are
        // anchored to this frame and the count restarts.
        if (!smoothing) {
            baseTimeNanos = currentTime;
            lastOffsetNanos = systemCurrentTimeMillis;
            frameCount = 0;
            smoothing = true;
            onSmoothingStarted();
        }
        // Stored unscaled because it is compared with the next rawTimestamp.
        lastInputTime = rawTimestamp;
        lastSmoothedTime = inputTime;

        // frameTimeNanos is 0 until the first doFrame, and again after the last stopListening.
        if (frameSource == null || frameSource.frameTimeNanos == 0) {
            // We don't have the first vsync time yet, so we can't estimate the vsync.
            return outputTime;
        }

        // Snap to the closest vsync.
        long adjustedFrameTime = alignToVsync(outputTime, frameSource.frameTimeNanos, vsyncPeriodNanos);
        // Moves the release 80% of a period ahead of the chosen vsync.
        adjustedFrameTime -= maxLatencyNanos;

        return adjustedFrameTime;
    }

    protected void onSmoothingStarted() {
    }

    /**
     * True when the time elapsed since baseTimeNanos and the time elapsed since lastOffsetNanos
     * differ by more than the threshold below.
     */
    private boolean hasLargeDrift(long smoothedTimeNanos, long previous) {
        long error = smoothedTimeNanos - baseTimeNanos;
        long expectedFrameTimeNanos = previous - lastOffsetNanos;
        long diff = Math.abs(expectedFrameTimeNanos - error);
        // More than 20ms apart.
        if (diff > 20000000L) {
            return true;
        }
        return false;
    }

    /**
     * Example: first vsync 1000, period 100 and frame 1230 give the candidates 1200 and 1300, and
     * the result is 1200.
     */
    private static long alignToVsync(long frameTimeNanos, long firstVsyncNanos,
                                     long vsyncPeriodNanos) {
        // Find the vsyncs just before and just after the frame time
        long vsyncNow = (frameTimeNanos - firstVsyncNanos) / vsyncPeriodNanos * vsyncPeriodNanos
                + firstVsyncNanos;
        long vsyncPrev;
        // Also covers a frame exactly on a vsync, and frames before firstVsyncNanos, where the
        // division truncates toward zero and lands on the later vsync.
        if (frameTimeNanos <= vsyncNow) {
            vsyncPrev = vsyncNow - vsyncPeriodNanos;
        } else {
            vsyncPrev = vsyncNow;
            vsyncNow += vsyncPeriodNanos;
        }
        // Return the vsync closest to frameTimeNanos; ties go to the earlier one
        long diffNow = vsyncNow - frameTimeNanos;
        long diffPrv = frameTimeNanos - vsyncPrev;
        if (diffNow < diffPrv) {
            return vsyncNow;
        }
        return vsyncPrev;
    }

    private static float getRefreshRate(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getRefreshRate();
    }

    /** Tracks frame times using a singleton {@link Choreographer} for vsyncs. */
    static final class VsyncFrameSource implements Handler.Callback, Choreographer.FrameCallback {
        private static final int MESSAGE_INIT_CHOREOGRAPHER = 0;
        private static final int MESSAGE_REGISTER_FRAME_CALLBACK = 1;
        private static final int MESSAGE_UNREGISTER_FRAME_CALLBACK = 2;
        /**
         * Created eagerly, so loading this class starts the handler thread.
         */
        private static final VsyncFrameSource instance = new VsyncFrameSource();

        private final HandlerThread frameThread;
        private final Handler handler;
        private Choreographer choreographer;
        /**
         * Only touched on frameThread, through handler messages.
         */
        private int callbackCount;

        /**
         * doFrame writes this on frameThread and smoothFrameTime reads it on its caller's thread,
         * hence volatile.
         */
        public volatile long frameTimeNanos;

        public static VsyncFrameSource getInstance() {
            return instance;
        }

        private VsyncFrameSource() {
            frameThread = new HandlerThread("ChoreographerOwner:Handler");
            frameThread.start();
            handler = new Handler(frameThread.getLooper(), this);
            // Choreographer.getInstance is per thread and needs a Looper, so it is fetched on
            // frameThread; the message queue keeps this ahead of any register message.
            handler.sendEmptyMessage(MESSAGE_INIT_CHOREOGRAPHER);
        }

        public void startListening() {
            handler.sendEmptyMessage(MESSAGE_REGISTER_FRAME_CALLBACK);
        }

        public void stopListening() {
            handler.sendEmptyMessage(MESSAGE_UNREGISTER_FRAME_CALLBACK);
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            // Only one vsync timestamp is kept; alignToVsync extrapolates from it between samples.
            this.frameTimeNanos = frameTimeNanos;
            // Sample the vsync again after 500ms.
            choreographer.postFrameCallbackDelayed(this, 500);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_INIT_CHOREOGRAPHER:
                    initChoreographer();
                    return true;
                case MESSAGE_REGISTER_FRAME_CALLBACK:
                    registerFrameCallback();
                    return true;
                case MESSAGE_UNREGISTER_FRAME_CALLBACK:
                    unregisterFrameCallback();
                    return true;
                default:
                    return false;
            }
        }

        private void initChoreographer() {
            choreographer = Choreographer.getInstance();
        }

        private void registerFrameCallback() {
            callbackCount++;
            // Only the first registration posts the callback; later ones just add to the count.
            if (callbackCount == 1) {
                choreographer.postFrameCallback(this);
            }
        }

        private void unregisterFrameCallback() {
            callbackCount--;
            // The last unregistration removes the callback and zeroes the time, so smoothers stop
            // aligning.
            if (callbackCount == 0) {
                choreographer.removeFrameCallback(this);
                frameTimeNanos = 0L;
            }
        }
    }
}
