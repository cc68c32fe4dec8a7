/*
 * Sorts each finished touch into a click or a swipe. DOWN records the start point. UP or CANCEL
 * compares the movement with the system touch slop, asks the callback whether that touch type is
 * accepted, then reports the gesture and its direction. Once a touch is accepted the callback is
 * dropped, so later touches are not reported.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 处理手势和滑动事件
 */
class GestureTouchListener implements View.OnTouchListener {
    private float downX;
    private float downY;
    private int touchSlop;
    private GestureCallback listener;
    GestureTouchListener(Context context, GestureCallback listener) {
        // Scaled distance in pixels below which a movement counts as a click.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.listener = listener;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX(); downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The int cast truncates toward zero, so an offset of 0.9 px becomes 0.
                int x = (int) (event.getX() - downX);
                int y = (int) (event.getY() - downY);

                int diffX = Math.abs(x);
                int diffY = Math.abs(y);

                // Touch types: 0 click, 1 horizontal swipe, 2 vertical swipe
                boolean isSwipeAccepted = false;
                // The larger axis decides. On a tie, for example both 0, the vertical branch runs.
                if (diffX > diffY) {
                    if (diffX < touchSlop) { // 进行点击
                        if (listener == null) {
                            // With no callback a click returns false and leaves the event
                            // unconsumed. A swipe with no callback falls through and still returns
                            // true.
                            return false;
                        }
                        isSwipeAccepted = listener.isSwipeAccepted(0);
                    } else {
                        isSwipeAccepted = listener != null && listener.isSwipeAccepted(1);
                    }
                } else {
                    if (diffY < touchSlop) { // 进行点击
                        if (listener == null) {
                            return false;
                        }
                        isSwipeAccepted = listener.isSwipeAccepted(0);
                    } else {
                        isSwipeAccepted = listener != null && listener.isSwipeAccepted(2);
                    }
                }

                // The direction test uses >= touchSlop and the click test above uses < touchSlop,
                // so a click always gets direction 0 and event type 0.
                int swipeType = getSwipeDirection(x, y);
                boolean isSwipeEvent = swipeType != 0;
                if (listener != null) {
                    listener.onSwipeEnded(downX, downY, event.getX(), event.getY(), isSwipeEvent ? 1 : 0,
                            swipeType , isSwipeAccepted);
                }

                if (isSwipeAccepted) {
                    // Clearing the callback makes the listener handle only one accepted touch;
                    // later touches are classified but not reported.
                    listener = null;
                    return true;
                }
                break;
            default:
                break;
        }

        return true;
    }

    /** Returns 0 for no swipe, 1/2 for vertical swipes and 3/4 for horizontal swipes. */
    int getSwipeDirection(int x, int y) {
        int direction = 0;
        // Example with slop 16: x=-30, y=10 is horizontal, 30 >= 16 and x < 0, so the result is 4.
        if (Math.abs(x) > Math.abs(y)) {
            if (Math.abs(x) >= touchSlop) {
                direction = x > 0 ? 3 : 4;
            }
        } else {
            if (Math.abs(y) >= touchSlop) {
                direction = y > 0 ? 1 : 2;
            }
        }
        return direction;
    }

}
