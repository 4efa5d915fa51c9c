package app.touch;

import app.model.Direction;

/**
 * Hears the stick of a JoystickView: the direction it held, the direction it now points in and
 * the strength of the push.
 */
public interface JoystickMoveListener {
    void updateSelection(Direction direction, Direction previous, int mode);
}
