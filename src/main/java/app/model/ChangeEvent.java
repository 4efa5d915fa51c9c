package app.model;

/**
 * The value a unit holds for one parameter, by parameter tag. The unit keeps these in its
 * parameters list, and the same entry is handed to listeners when the value changes.
 */
public final class ChangeEvent {
    public final Unit unit;
    public final int tag;
    public String value;

    public ChangeEvent(Unit unit, int tag, String value) {
        this.unit = unit;
        this.tag = tag;
        this.value = value;
    }

    @Override
    public String toString() {
        return "ChangeEvent{tag=" + this.tag + ", value=" + this.value + "}";
    }
}
