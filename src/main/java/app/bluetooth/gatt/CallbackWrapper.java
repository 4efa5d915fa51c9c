/*
 * Completion callback that unhides its unit, if any, and then forwards the success flag to the
 * wrapped callback, if any.
 */
package app.bluetooth.gatt;

import app.model.Unit;

public final class CallbackWrapper implements DoneCallback { public final int kind; public final Unit unit; public final DoneCallback callback; public CallbackWrapper(Unit unit, DoneCallback callback, int nativeKind) { kind = nativeKind; this.unit = unit; this.callback = callback; }
  /**
   * Both kinds behave the same: the unit is unhidden before the wrapped callback runs.
   */
  public @Override final void onDone(boolean success) { switch(kind) { case 0: { Unit imageView = unit; if (imageView != null) imageView.hidden = false; DoneCallback callback2 = callback; if (callback2 != null) callback2.onDone(success); return; } default: { Unit callback2 = unit; if (callback2 != null) callback2.hidden = false; DoneCallback imageView = callback; if (imageView != null) imageView.onDone(success); return; } } }
}
