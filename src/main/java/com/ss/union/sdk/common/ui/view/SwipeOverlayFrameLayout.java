package com.ss.union.sdk.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame that reports a horizontal fling across it as a swipe to the left or to the right.
 */
public class SwipeOverlayFrameLayout extends FrameLayout {
    public interface OnSwipeListener {
        boolean onSwipeLeft();

        boolean onSwipeRight();
    }

    private OnSwipeListener listener;
    private final GestureDetector detector;

    public SwipeOverlayFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mostly horizontal fling counts. With no listener or no down event, the
                // fling is left unhandled.
                if (listener == null || e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // A fling ending left of where it began is a left swipe, and an equal x counts as
                // right. The listener's answer is returned.
                return e2.getX() < e1.getX() ? listener.onSwipeLeft() : listener.onSwipeRight();
            }
        });
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The frame keeps the whole gesture, so that a fling is seen even over views that take no touches.
        detector.onTouchEvent(event);
        // Children still get every event, but their answer is ignored.
        super.dispatchTouchEvent(event);
        return true;
    }
}
