package widget;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

/**
 * The view a popup is shown from (TouchHandler's third mode): a press held inside the showing
 * popup for 250 ms dismisses it through dismissTask.
 */
public class PopupAnchor {
    public PopupWindow popup;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
        }
    };
}
