package app.ui;

/**
 * The action of a switch button: which ButtonAction it runs (kept as an Object, callers cast it)
 * and, for firmware element actions, the index of the element within the target unit.
 */
public final class ButtonSlot {

    public Object value;
    public int index;

    public ButtonSlot(Object value) {
        this.value = value;
    }

    public final int getIndex() {
        return index;
    }

    /**
     * The action as a switch stores it: a firmware element action as its element index + 64 (index
     * 3 gives 67), any other action as its ordinal.
     */
    public final int encodedValue() {
        app.model.ButtonAction action = (app.model.ButtonAction) value;
        if (action == app.model.ButtonAction.ButtonActionControlUnitElementFirmware) {
            return index + 64;
        }
        return action != null ? action.ordinal() : 0;
    }
}
