package unnamed;

import android.os.Handler;
import android.view.Surface;

import com.sw.playablead.exoplayer2.Format;

/** Listener of video renderer events. */
public interface VideoRendererListener {
  /**
   * Called when the renderer is enabled.
   *
   * @param counters The decoder counters of the renderer.
   */
  void onVideoEnabled(DecoderCounters counters);

  /**
   * Called when a decoder is created.
   *
   * @param decoderName The decoder that was created.
   * @param initializedTimestampMs The time at which initialization finished.
   * @param initializationDurationMs The time taken to initialize the decoder in milliseconds.
   */
  void onVideoDecoderInitialized(
      String decoderName, long initializedTimestampMs, long initializationDurationMs);

  /**
   * Called when the format of the media being consumed by the renderer changes.
   *
   * @param format The new format.
   */
  void onVideoInputFormatChanged(Format format);

  /**
   * Called to report the number of frames dropped by the renderer.
   *
   * @param count The number of dropped frames.
   * @param elapsedMs The duration in milliseconds over which the frames were dropped.
   */
  void onDroppedFrames(int count, long elapsedMs);

  /**
   * Called when there's a change in the size of the video being rendered.
   *
   * @param width The video width in pixels.
   * @param height The video height in pixels.
   * @param unappliedRotationDegrees The clockwise rotation in degrees still to be applied.
   * @param pixelWidthHeightRatio The width to height ratio of each pixel.
   */
  void onVideoSizeChanged(
      int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

  /**
   * Called when a first frame is rendered.
   *
   * @param surface The {@link Surface} to which a first frame has been rendered.
   */
  void onRenderedFirstFrame(Surface surface);

  /**
   * Called when the renderer is disabled.
   *
   * @param counters The decoder counters of the renderer.
   */
  void onVideoDisabled(DecoderCounters counters);

  /** Dispatches events to a {@link VideoRendererListener}. */
  final class EventDispatcher {

    private final Handler handler;
    private final VideoRendererListener listener;

    /**
     * When listener is null, the handler is ignored and every dispatch method does nothing.
     */
    public EventDispatcher(Handler handler, VideoRendererListener listener) {
      this.handler = listener != null ? HandlerWrapper.wrap(handler) : null;
      this.listener = listener;
    }

    public void dispatchVideoEnabled(final DecoderCounters counters) {
      if (listener != null) {
        // Listener callbacks run on the handler's thread, not the caller's, and the argument
        // references are captured at dispatch time.
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onVideoEnabled(counters);
          }
        });
      }
    }

    public void dispatchVideoDecoderInitialized(final String decoderName,
                                                final long initializedTimestampMs, final long initializationDurationMs) {
      if (listener != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onVideoDecoderInitialized(decoderName, initializedTimestampMs,
                    initializationDurationMs);
          }
        });
      }
    }

    public void dispatchVideoInputFormatChanged(final Format format) {
      if (listener != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onVideoInputFormatChanged(format);
          }
        });
      }
    }

    public void dispatchDroppedFrames(final int droppedFrameCount, final long elapsedMs) {
      if (listener != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onDroppedFrames(droppedFrameCount, elapsedMs);
          }
        });
      }
    }

    public void dispatchVideoSizeChanged(final int width, final int height,
                                         final int unappliedRotationDegrees, final float pixelWidthHeightRatio) {
      if (listener != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
          }
        });
      }
    }

    public void dispatchRenderedFirstFrame(final Surface surface) {
      if (listener != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onRenderedFirstFrame(surface);
          }
        });
      }
    }

    public void dispatchVideoDisabled(final DecoderCounters counters) {
      if (listener != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            // Runs on the handler thread, right before the listener reads the counters.
            counters.ensureUpdated();
            listener.onVideoDisabled(counters);
          }
        });
      }
    }

  }

}
