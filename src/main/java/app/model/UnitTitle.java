/*
 * List item for one mode of a unit: its enabled flag, a fallback state, a string resource name, a
 * sort order and a fixture owner. Each setter stores a new value only when it differs, then asks
 * the unit to mark itself changed, so setting the same value triggers nothing.
 * getEffectiveFallback uses the fixture's live state when the stored fallback does not fit. name
 * turns the resource name into display text through the unit and the host activity.
 */
package app.model;

import model.Network2;

import veldenia.ambi.util.UiUtils;

import app.bluetooth.ListItem;
import app.ui2.HostActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class UnitTitle extends ListItem {
    public boolean enabled;
    public Bits128 fallback;
    public String resourceName;
    public int sortOrder;
    public Unit unit;
    /** Nothing sets this yet. */
    public int linkedTo;
    /** The fixture owner an unlinked mode moves to (LampPage.unlinkMode). */
    public FixtureOwner owner = FixtureOwner.FixtureOwnerUnknown;

    public final void setEnabled(boolean enabled) {
        if (enabled != this.enabled) {
            this.enabled = enabled;
            Unit unit = this.unit;
            if (unit != null) {
                unit.markChanged(true, false);
            }
        }
    }

    /**
     * Unlike the other setters, this one passes false as the first markChanged argument.
     */
    public final void setResourceName(String resourceName) {
        String current = this.resourceName;
        byte[] table = UiUtils.byteTable;
        if (!Objects.equals(resourceName, current)) {
            this.resourceName = resourceName;
            Unit unit = this.unit;
            if (unit != null) {
                unit.markChanged(false, false);
            }
        }
    }

    public final void setOwner(FixtureOwner owner) {
        if (owner != this.owner) {
            this.owner = owner;
            Unit unit = this.unit;
            if (unit != null) {
                unit.markChanged(true, false);
            }
        }
    }

    public final void setFallback(Bits128 fallback) {
        Bits128 current = this.fallback;
        byte[] table = UiUtils.byteTable;
        if (!Objects.equals(fallback, current)) {
            this.fallback = fallback;
            Unit unit = this.unit;
            if (unit != null) {
                unit.markChanged(true, false);
            }
        }
    }

    /**
     * Returns the fixture's current state when a loaded fixture exists and the stored fallback is
     * null or its size differs from stateLength. For example, a fallback of size 16 on a fixture
     * with stateLength 24 yields the current state. With no unit, no fixture, or a fixture not yet
     * loaded, the stored value is returned, which may be null.
     */
    public final Bits128 getEffectiveFallback() {
        Unit unit = this.unit;
        if (unit != null) {
            Fixture fixture = unit.mode;
            if (fixture != null && fixture.isLoaded() && (this.fallback == null || this.fallback.size != fixture.stateLength)) {
                return fixture.getCurrentState();
            }
        }
        return this.fallback;
    }

    /** The mode's controls act on its unit. */
    @Override
    public final List getItems() {
        return getRelatedUnits();
    }

    @Override
    public final List getRelatedUnits() {
        ArrayList result = new ArrayList();
        // The unit is added even when null, so the list always holds exactly one element.
        result.add(this.unit);
        return result;
    }

    public final String name() {
        Unit unit = this.unit;
        if (unit != null) {
            Network2 network2 = unit.context;
            if (network2 != null) {
                HostActivity activity = network2.domain.casa;
                if (activity != null) {
                    String resourceName2 = this.resourceName;
                    // getIdentifier yields 0 when no string of that name exists.
                    int identifier = activity.getResources().getIdentifier(resourceName2, "string", "veldenia.occhio");
                    String text = this.unit.describe(identifier, activity, resourceName2);
                    // The unit's description wins when it is non-empty; otherwise the resolved
                    // string is used.
                    if (text != null && text.length() != 0) {
                        return text;
                    }
                    return UiUtils.getString(activity, identifier);
                }
            }
        }
        // With no unit, network or host activity, the raw resource name is returned.
        return this.resourceName;
    }
}
