/*
 * Immutable list row data for a joystick control: a channel number, a type label and the listener
 * for joystick moves.
 */
package veldenia.ambi.ui.main.control.items;

import app.touch.JoystickMoveListener;

import veldenia.ambi.pages.CallbackAdapter;

import java.util.Objects;

import app.check.ListItem;

public class JoystickControlItem extends ListItem {

    public final String type;
    public final int channel;
    public final JoystickMoveListener joystick;


    public JoystickControlItem(int channel, CallbackAdapter listener) {
        // type is set to "Joystick" for every instance and not taken from any parameter.
        this.type = "Joystick";
        this.channel = channel;
        // The CallbackAdapter passed in is stored as a JoystickMoveListener.
        this.joystick = listener;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JoystickControlItem that = (JoystickControlItem) o;
        // Equality compares channel only.
        return this.channel == that.channel;
    }

    @Override
    public final int hashCode() {
        // The hash uses type, which is the same constant for every instance, so all instances
        // share one hash.
        return Objects.hash(type);
    }
}
