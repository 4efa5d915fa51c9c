/*
 * Binds a slider to a list of units through a FixtureControl. getAverageValue turns the units'
 * current states into one float for display, and applyValue writes a slider value back into each
 * unit. Only units reporting isControllable take part in either direction. The mode field selects
 * between two switch branches whose bodies are identical, so every mode behaves the same.
 */
package veldenia.ambi.pages;

import types.ControlTypes;
import app.bluetooth.ListItem;
import app.model.Bits128;
import app.model.FixtureControl;
import app.model.Unit;

import java.util.Iterator;
import java.util.List;

public final class SliderValueItem extends ListItem {
    public final int mode;
    /**
     * Iterated on every read and write and returned as is by getItems, so changes made to this
     * list show up in both.
     */
    public final List units;
    public final FixtureControl owner;

    public SliderValueItem(List list, FixtureControl fixtureControl, int input) {
        this.mode = input;
        this.units = list;
        this.owner = fixtureControl;
    }

    /**
     * The data type's ordinal picks the rule. Types 1 and 15 average. Type 16 returns 1 only if
     * every controllable unit reads non-zero. Types 17 and 18 return 1 if any unit reads above
     * zero. Any other type returns 0.
     */
    @Override
    public final float getAverageValue() {
        switch (mode) {
            case 0: {
                FixtureControl fixtureControl = this.owner;
                int type = ControlTypes.ordinal(fixtureControl.getDataType());
                List units = this.units;

                float average = 0.0f;
                switch (type) {
                    case 1:
                    case 15:
                        // These types report the mean level of the selectable units.
                        break;

                    // All-on test: the first controllable unit reading exactly 0 returns 0. With
                    // no controllable units the loop finishes and returns 1.
                    case 16:
                        for (Iterator iterator = units.iterator(); iterator.hasNext(); ) {

                            Unit u = (Unit) iterator.next();
                            if (!u.isControllable())
                                continue;
                            if (fixtureControl.readValue(u.getState()) == 0L) {
                                return average;
                            }
                        }
                        return 1.0f;

                    case 17:
                    case 18:
                        // Any-on test: only a value above 0 counts, so an empty or all-zero set
                        // returns 0.
                        for (Iterator iterator = units.iterator(); iterator.hasNext(); ) {
                            Unit u = (Unit) iterator.next();
                            if (!u.isControllable()) {
                                continue;
                            }

                            long value = fixtureControl.readValue(u.getState());
                            if (value > 0L) {
                                return 1.0f;
                            }
                        }
                        return average;

                    default:
                        return average;
                }

                // Mean path for types 1 and 15: each controllable unit's raw value is turned into
                // a fraction and summed. Example: fractions 0.2 and 0.6 give 0.8 / 2 = 0.4.
                int count = 0;
                Iterator iterator = units.iterator();
                while (true) {

                    if (!iterator.hasNext()) {
                        break;
                    }

                    Unit unit = (Unit) iterator.next();
                    if (!unit.isControllable()) {
                        continue;
                    }

                    long value = fixtureControl.readValue(unit.getState());
                    average += fixtureControl.toFraction(value);
                    ++count;
                }

                // With no controllable units, count stays 0 and the float division 0/0 yields NaN.
                average = average / count;
                return average;
            }

            // Same steps as mode 0.
            default: {
                FixtureControl fixtureControl = this.owner;
                int type = ControlTypes.ordinal(fixtureControl.getDataType());
                List units = this.units;

                float average = 0.0f;
                switch (type) {
                    case 1:
                    case 15:
                        // These types report the mean level of the selectable units.
                        break;

                    case 16:
                        for (Iterator iterator = units.iterator(); iterator.hasNext(); ) {

                            Unit u = (Unit) iterator.next();
                            if (!u.isControllable())
                                continue;
                            if (fixtureControl.readValue(u.getState()) == 0L) {
                                return average;
                            }
                        }
                        return 1.0f;

                    case 17:
                    case 18:
                        for (Iterator iterator = units.iterator(); iterator.hasNext(); ) {
                            Unit u = (Unit) iterator.next();
                            if (!u.isControllable()) {
                                continue;
                            }

                            long value = fixtureControl.readValue(u.getState());
                            if (value > 0L) {
                                return 1.0f;
                            }
                        }
                        return average;

                    default:
                        return average;
                }

                int count = 0;
                Iterator iterator = units.iterator();
                while (true) {

                    if (!iterator.hasNext()) {
                        break;
                    }

                    Unit unit = (Unit) iterator.next();
                    if (!unit.isControllable()) {
                        continue;
                    }

                    long value = fixtureControl.readValue(unit.getState());
                    average += fixtureControl.toFraction(value);
                    ++count;
                }

                average = average / count;
                return average;
            }
        }
    }

    /**
     * Each controllable unit with a non-null state gets a copy of that state with the raw value
     * written in, and the copy is then passed to setState. Units without a state are skipped. Both
     * mode branches do the same.
     */
    @Override
    public final void applyValue(float value) {
        switch (mode) {
            case 0:
                for (Iterator iterator = units.iterator(); iterator.hasNext(); ) {
                    Unit unit = (Unit) iterator.next();
                    if (!unit.isControllable()) {
                        continue;
                    }
                    Bits128 copy, state2 = unit.getState();
                    if (state2 == null) {
                        continue;
                    }
                    // The write goes to the object returned by copy(), not to the one getState
                    // returned.
                    copy = state2.copy();
                    FixtureControl fixtureControl = owner;
                    // The raw value is recomputed from the same slider value for every unit.
                    long rawValue = fixtureControl.toRawValue(value);
                    fixtureControl.writeValue(rawValue, copy);
                    unit.setState(copy, null);
                }
                break;
            default:
                for (Iterator iterator = units.iterator(); iterator.hasNext(); ) {
                    Unit unit = (Unit) iterator.next();
                    if (!unit.isControllable()) {
                        continue;
                    }
                    Bits128 copy, state2 = unit.getState();
                    if (state2 == null) {
                        continue;
                    }
                    copy = state2.copy();
                    FixtureControl fixtureControl = owner;
                    long rawValue = fixtureControl.toRawValue(value);
                    fixtureControl.writeValue(rawValue, copy);
                    unit.setState(copy, null);
                }
                break;
        }
    }

    /**
     * Returns the constructor's list itself, not a copy.
     */
    @Override
    public final List getItems() {
        List items = units;
        return items;
    }
}
