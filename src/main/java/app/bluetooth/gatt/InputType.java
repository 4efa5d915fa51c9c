/*
 * Lists the input kinds in a fixed order. VALUES keeps one copy of values(), which otherwise
 * returns a new array on each call, so lookups by index can reuse it.
 */
package app.bluetooth.gatt;

public enum InputType {
    InputTypeSmartSwitch,
    InputTypePushButton0,
    InputTypePushButton1,
    InputTypePushButton2,
    InputTypePushButton3,
    InputTypePushRotarySwitch,
    InputTypeButton0,
    InputTypeButton1,
    InputTypeButton2,
    InputTypeButton3,
    InputTypeButton4,
    InputTypeButton5,
    InputTypeButton6,
    InputTypeButton7,
    InputTypePushButton4,
    InputTypePushButton5,
    InputTypePushButton6,
    InputTypePushButton7;
    public static final InputType[] VALUES;

    private InputType() {
    }

    static {
        VALUES = InputType.values();
    }
}
