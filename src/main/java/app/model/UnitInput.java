package app.model;

import app.bluetooth.gatt.InputType;

/** One input of a unit (a push button, switch or rotary input) together with the unit. */
public final class UnitInput {
    public final Unit unit;
    public final InputType input;

    public UnitInput(Unit unit, InputType input) {
        this.unit = unit;
        this.input = input;
    }

    /** The input type of push button n (0 to 7), or null past them. */
    public static InputType pushButtonInput(int n) {
        if (n >= 0 && n < 4) {
            return InputType.VALUES[InputType.InputTypePushButton0.ordinal() + n];
        }
        if (n >= 4 && n < 8) {
            return InputType.VALUES[InputType.InputTypePushButton4.ordinal() + n - 4];
        }
        return null;
    }

    /** The push-button number of the input, or -1 for other inputs. */
    public final int buttonIndex() {
        int ordinal = input.ordinal();
        if (ordinal >= InputType.InputTypePushButton0.ordinal() && ordinal <= InputType.InputTypePushButton3.ordinal()) {
            return ordinal - InputType.InputTypePushButton0.ordinal();
        }
        if (ordinal >= InputType.InputTypePushButton4.ordinal() && ordinal <= InputType.InputTypePushButton7.ordinal()) {
            return ordinal - InputType.InputTypePushButton4.ordinal() + 4;
        }
        return -1;
    }

    /** The name the fixture gives the button, else the position of the button (from 1). */
    public final String name() {
        int index = buttonIndex();
        Fixture fixture = unit != null ? unit.mode : null;
        if (fixture != null) {
            for (Object o : fixture.getButtons()) {
                ButtonConfig2 button = (ButtonConfig2) o;
                if (button.index == index && button.name != null) {
                    return fixture.localizeString(button.name);
                }
            }
        }
        return index >= 0 ? String.valueOf(index + 1) : input.name();
    }

    @Override
    public String toString() {
        return "UnitInput{unit=" + unit + ", input=" + input + "}";
    }
}
