/*
 * Changes a view's background without losing its padding.
 */
package unnamed;

import android.view.View;

public class ViewUtils {
    /** Sets the background, keeping the view's padding. */
    public static void applyTint(View view, int drawableRes) {
        // setBackgroundResource can replace the padding with the new drawable's own padding, so
        // the four values are read first and set back afterwards.
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(drawableRes);
        view.setPadding(left, top, right, bottom);
    }
}
