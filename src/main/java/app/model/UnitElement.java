package app.model;

import model.Network2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One element (a single control) of a unit, as the target of a control action or a button: the
 * unit and the control within its fixture.
 */
public final class UnitElement {

    public final Unit unit;
    public final FixtureControl control;

    public UnitElement(Unit unit, FixtureControl control) {
        this.unit = unit;
        this.control = control;
    }

    /**
     * Adds every element of the network's units to the list; an element already listed, or equal
     * to the given one, is added once, so the given element stays selectable among them.
     */
    public static void collectElements(Network2 network, UnitElement current, List candidates) {
        if (current != null && !candidates.contains(current)) {
            candidates.add(current);
        }
        if (network == null) {
            return;
        }
        for (Unit unit : new ArrayList<Unit>((List<Unit>) network.getUnits())) {
            for (Object o : unit.mode.getControls()) {
                FixtureControl control = (FixtureControl) o;
                if (control.isElement()) {
                    UnitElement element = new UnitElement(unit, control);
                    if (!candidates.contains(element)) {
                        candidates.add(element);
                    }
                }
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UnitElement)) {
            return false;
        }
        UnitElement element = (UnitElement) other;
        return Objects.equals(unit, element.unit) && control == element.control;
    }

    @Override
    public int hashCode() {
        return Objects.hash(unit, control);
    }

    @Override
    public String toString() {
        return unit.name() + " \u2013 " + control.getName();
    }
}
