/*
 * Declares one callback that binds an untyped item to a given View.
 */
package app.recyclerview;

import android.view.View;

public interface ViewBinder {
  void bindView(View view, Object item);
}
