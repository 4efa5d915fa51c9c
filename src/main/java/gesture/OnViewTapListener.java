/*
 * Callback for a tap on a view, returning whether it was handled.
 */
package gesture;

import android.view.View;

public interface OnViewTapListener {
    // 单击事件回调
    boolean onViewTap(View view);
}
