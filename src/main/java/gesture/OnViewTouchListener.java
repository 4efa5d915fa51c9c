/*
 * Callback for a touch on a view, returning whether it was handled.
 */
package gesture;

import android.view.MotionEvent;
import android.view.View;

public interface OnViewTouchListener {
    // 触摸事件回调
    boolean onViewTouch(View view, MotionEvent event);
}
