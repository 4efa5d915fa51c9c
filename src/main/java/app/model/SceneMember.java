/*
 * Pairs a unit with the Bits128 value the scene sets on it; two members are equal when they hold
 * the same unit object and equal values.
 */
package app.model;

import java.util.Objects;

public final class SceneMember {

    // the unit being controlled
    public final Unit unit;

    public Bits128 value;

    public SceneMember(Bits128 value, Unit unit) {
        this.unit = unit;
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SceneMember)) {
            return false;
        }
        SceneMember member = (SceneMember) obj;
        return unit == member.unit && Objects.equals(value, member.value);
    }

    @Override
    public final String toString() {
        // Needs unit and its context to be set.
        return "SceneMember:" + unit.context.name + ":" + unit.deviceId + ":" + value;
    }
}
