/*
 * Callback handed a touched view and an object tied to it; returns a boolean.
 */
package app.touch;

import android.view.View;

public interface ViewTouchCallback {
    boolean onItemTouch(View view, Object obj);
}
