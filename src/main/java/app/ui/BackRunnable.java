package app.ui;

import app.model.Direction;
import app.touch.JoystickMoveListener;
import app.touch.LongPressTouchListener;

import veldenia.ambi.core.view.JoystickView;

/**
 * The repeat of a held control, posted again on its handler until the press ends: kind 6 sends a
 * JoystickView's current direction and strength to its listener every repeatDelay ms, kind 7 steps
 * a LongPressTouchListener's value every repeatInterval ms, each step grown by the controller.
 */
public final class BackRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public BackRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 6: {
                JoystickView joystick = (JoystickView) this.target;
                JoystickMoveListener listener = joystick.moveListener;
                if (listener != null) {
                    Direction previous = joystick.direction;
                    listener.updateSelection(previous, joystick.computeDirection(), joystick.getStrength());
                }
                joystick.handler.postDelayed(this, joystick.repeatDelay);
                return;
            }
            default: {
                LongPressTouchListener press = (LongPressTouchListener) this.target;
                // The current step is applied first; the controller then decides the next, larger
                // one, which the release resets to 1.
                press.controller.setValue(press.direction);
                press.direction = press.controller.adjustValue(press.direction);
                press.handler.postDelayed(this, press.repeatInterval);
                return;
            }
        }
    }
}
