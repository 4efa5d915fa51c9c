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
}
