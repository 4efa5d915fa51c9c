/*
 * A ControlAction that registers itself in its owning unit's switch configuration. allocateId
 * drops any switch already found for the same index, appends this one and then attaches the
 * configuration, so re-registering replaces the entry rather than adding a second one. copy makes
 * a new instance for the same owner and copies the fields into it.
 */
package app.model;

import app.log.LockedList;

public final class ListenedControl extends ControlAction {
    @Override // app.model.ControlAction
    public final ControlAction copy() {
        ControlAction listenedControl = new ListenedControl(this.owner);
        listenedControl.copyFrom(this);
        return listenedControl;
    }

    @Override // app.model.ControlAction
    public final void allocateId(Unit unit) {
        super.allocateId(unit);
        this.owner = unit;
        // Creates the unit's switch configuration if it has none, so registration works on a fresh
        // unit.
        SwitchConfig switchConfig = unit.getSwitchConfigOrCreate();
        ListenedControl findSwitch = switchConfig.findSwitch(this.index, false);
        LockedList switches = switchConfig.switches;
        if (findSwitch != null) {
            switches.remove(findSwitch);
        }
        switches.add(this);
        switchConfig.attach();
    }

    public ListenedControl(Unit unit) {
        super(unit);
    }
}
