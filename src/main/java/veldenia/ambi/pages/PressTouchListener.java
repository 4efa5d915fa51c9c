/*
 * Bridges touch events on a control view to ControlListFragment.applyControlValue for one
 * FixtureControl and Controllable. With mode 0 the value is applied once, with true, when the
 * finger lifts (ACTION_UP, 1). Any other mode acts as a momentary press: ACTION_DOWN (0) applies
 * true, and ACTION_UP or ACTION_CANCEL (3) applies false, so an interrupted gesture still
 * releases. onTouch always returns false, leaving the event unconsumed for the view's own
 * handling.
 */
package veldenia.ambi.pages;

import android.view.MotionEvent;
import android.view.View;

import app.model.Controllable;
import app.model.FixtureControl;

public final class PressTouchListener implements View.OnTouchListener {
  public final ControlListFragment owner;
  public final int mode;
  public final FixtureControl item;
  public final Controllable slot;
  public PressTouchListener(ControlListFragment owner, FixtureControl item, Controllable slot, int mode) {
    this.mode = mode;
    this.owner = owner;
    this.item = item;
    this.slot = slot;
  }
  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    switch (mode) {
      case 0:
        ControlListFragment controlListFragment = this.owner;
        if (event.getAction() == 1) {
          controlListFragment.applyControlValue(this.item, this.slot, true);
          return false;
        }
        return false;
      default:
        ControlListFragment controlListFragment2 = this.owner;
        int action = event.getAction();
        FixtureControl fixtureControl = this.item;
        Controllable slot = this.slot;
        if (action != 0) {
          if (action == 1 || action == 3) {
            controlListFragment2.applyControlValue(fixtureControl, slot, false);
          }
          return false;
        }
        controlListFragment2.applyControlValue(fixtureControl, slot, true);
        return false;
    }
  }
}
