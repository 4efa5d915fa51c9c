/*
 * Touch listener whose mode decides both the target type and the behaviour. Mode 0 tracks press
 * state on a FixtureControlView's increase and decrease buttons. Mode 1 sends a trigger on press
 * and on release to the view's fixture or group units. Any other mode times a popup dismiss task
 * on a PopupAnchor. The target is cast per mode, so a target of the wrong type throws
 * ClassCastException.
 */
package veldenia.ambi.pages;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import app.log.DeviceLog;
import app.model.Controllable;
import app.model.Unit;
import widget.PopupAnchor;

import java.util.ArrayList;

public final class TouchHandler
        implements View.OnTouchListener {
    public final int mode;
    public final Object target;

    public TouchHandler(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Targets the single fixture when it is set, otherwise every unit of the fixture group,
     * otherwise nothing. Each unit's controller gets the control index and the value.
     */
    public void setValue(boolean value) {
        DeviceLog.info("setting value " + value);
        ArrayList list = new ArrayList();
        Unit fixture = ((FixtureControlView) this.target).fixture;
        if (fixture != null) {
            list.add(fixture);
        } else {
            Controllable fixtureGroup = ((FixtureControlView) this.target).fixtureGroup;
            if (fixtureGroup != null) {
                list.addAll(fixtureGroup.getUnits());
            }
        }

        for (Unit unit : (ArrayList<Unit>) list) {

            int controlIndex = ((FixtureControlView) this.target).control.getControlIndex();
            unit.context.controller.onTrigger(unit, controlIndex, value);

        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (this.mode) {

            case 0: {
                FixtureControlView controlView = (FixtureControlView) this.target;
                // Only the two step buttons update selected. Action 0 is ACTION_DOWN, 1 is
                // ACTION_UP and 3 is ACTION_CANCEL, and returning false lets the view still handle
                // the event.
                if (view == controlView.increaseButton
                        || view == controlView.decreaseButton) {
                    int action = event.getAction();

                    switch (action) {

                        case 0: {
                            controlView.selected = true;
                        }
                        break;

                        case 1:
                        case 3: {
                            controlView.selected = false;
                            break;
                        }
                    }
                }

                return false;
            }

            case 1: {
                int action = event.getAction();

                switch (action) {

                    case 0: {
                        setValue(true);
                    }
                    break;

                    case 1:
                    case 3: {
                        setValue(false);
                        break;
                    }

                    default:
                        // Moves and other actions send nothing but are still consumed.
                        return true;
                }

                // Returning true consumes every event, so the view's own touch handling does not
                // run in this mode.
                return true;
            }

            default: {
                PopupAnchor popupAnchor = (PopupAnchor) this.target;
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (action == 0) {
                    PopupWindow popup = popupAnchor.popup;

                    if (popup != null) {

                        boolean showing = popup.isShowing();

                        if (showing) {

                            // Touch inside the popup bounds schedules the delayed task.
                            if (x >= 0 && x < popupAnchor.popup.getWidth()
                                    && y >= 0
                                    && y < popupAnchor.popup.getHeight()) {
                                // The task runs only if the finger stays down for 250 ms, because
                                // an up or cancel before then removes it below. Example: down at 0
                                // ms and up at 100 ms means the task never runs.
                                popupAnchor.handler.postDelayed(popupAnchor.dismissTask, 250L);
                                return false;
                            }
                        }
                    }
                }
                if (action == 1 || action == 3) {
                    popupAnchor.handler.removeCallbacks(popupAnchor.dismissTask);
                }


                return false;
            }
        }
    }


}
