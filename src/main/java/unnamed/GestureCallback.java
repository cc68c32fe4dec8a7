/*
 * Through this callback a touch listener asks whether a touch type is accepted and reports each
 * finished gesture.
 */
package unnamed;

interface GestureCallback {
    boolean isSwipeAccepted(int type);

    void onSwipeEnded(float lastDownX, float lastDownY, float curTouchX, float curTouchY,
                      int eventType, int swipeType, boolean isSwipeInterceptor);
}
