package app.model;

/**
 * One of a unit's modes: a stored state the unit can switch to, with its position among the
 * unit's modes, an optional name, whether it takes part in cycling, and whether it is the active
 * one. Without a name, the title is the fixture string under titleKey ("unit_mode1"...).
 */
public final class UnitMode {
    public int index;
    public String name;
    public boolean cycle;
    public Bits128 state;
    public Unit unit;
    public boolean active;
    public String titleKey;

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    public final void setState(Bits128 state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "UnitMode " + index + (name != null ? " " + name : "");
    }
}
