/*
 * Sets a control action for one button entry, using the switch at the entry's index in the unit's
 * switch config and the entry's name resolved through its fixture.
 */
package veldenia.ambi.pages;

import app.model.ButtonConfig2;
import app.model.Unit;

public class UserListItemPage extends ControlActionEditPage {
    public final void addUserItem(Unit unit, ButtonConfig2 entry) {
        setAction(unit, unit.getSwitchConfigOrCreate().findSwitch(entry.index, true), entry.index, -1, entry.fixture.resolveString(entry.name), 5);
    }
}
