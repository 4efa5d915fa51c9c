package gestures;

import android.view.MotionEvent;
import android.view.View;

/** The gestures of one list row: tap, touch, long press and double tap, while the row is enabled. */
public interface ViewListener {
    void onClick(View view);

    boolean onTouch(View view, MotionEvent event);

    boolean onLongClick(View view);

    boolean onDoubleTap(View view);

    boolean isEnabled();
}
