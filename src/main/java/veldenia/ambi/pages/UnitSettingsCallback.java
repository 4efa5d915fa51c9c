/*
 * Completion callback that applies one unit's sensor settings to a list of other units, ignoring
 * the success flag. Mode 0 copies daylight sensitivity and tolerance, and any other mode copies
 * the source's presence-sensor action into a new binding for each target. In mode 0 every target
 * leaves the page's selection, with one update dispatched per removal; in the other mode only
 * targets whose mode has no owner are removed.
 */
package veldenia.ambi.pages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.bluetooth.gatt.DoneCallback;
import app.model.ControlAction;
import app.model.SensorSettings;
import app.model.Unit;
import app.model.UnitBinding;
import app.pairing.SelectionState;

public final class UnitSettingsCallback implements DoneCallback {
    public final int mode;
    public final DeviceSelectionPage page;
    public final Unit unit;
    public final List units;

    public UnitSettingsCallback(DeviceSelectionPage page, Unit unit, List items, int mode) {
        this.mode = mode;
        this.page = page;
        this.unit = unit;
        this.units = items;
    }

    @Override // app.bluetooth.gatt.DoneCallback
    public final void onDone(boolean success) {
        List items = this.units;
        Unit unit = this.unit;
        DeviceSelectionPage deviceSelectionPage = this.page;
        switch (this.mode) {
            case 0:
                deviceSelectionPage.getClass();
                SensorSettings o = unit.getDaylightSensor();
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    Unit unit2 = (Unit) it.next();
                    SensorSettings sensorSettings = unit2.getDaylightSensor();
                    // The hidden keys are read from the source unit's mode, so the same fields are
                    // skipped for every target; when a key is present, the target keeps its own
                    // value.
                    HashMap properties = unit.mode.getDetailViewKeys();
                    // Copy daylight settings unless they are hidden for this unit type
                    if (properties.get("hidden-daylight-sensitivity") == null) {
                        sensorSettings.sensitivity = o.sensitivity;
                    }
                    if (properties.get("hidden-daylight-tolerance") == null) {
                        sensorSettings.tolerance = o.tolerance;
                    }
                    // markChanged runs even when both fields were hidden.
                    unit2.markChanged(true, false);
                    SelectionState selectionState = deviceSelectionPage.selection;
                    selectionState.selected.remove(unit2);
                    selectionState.dispatchUpdate();
                }
                return;
            default:
                deviceSelectionPage.getClass();
                ControlAction buttonAction = unit.getPresenceSensor();
                Iterator it2 = items.iterator();
                while (it2.hasNext()) {
                    Unit unit3 = (Unit) it2.next();
                    int i = unit3.getPresenceSensor().actionId;
                    // Each target gets its own binding built from the source action's owner and
                    // contents. The target's existing actionId is written over the copied one, and
                    // an id is allocated for that target.
                    UnitBinding unitBinding = new UnitBinding(buttonAction.owner);
                    unitBinding.copyFrom(buttonAction);
                    unitBinding.actionId = i;
                    unitBinding.allocateId(unit3);
                    if (unit3.mode.owner == null) {
                        SelectionState selectionState2 = deviceSelectionPage.selection;
                        selectionState2.selected.remove(unit3);
                        selectionState2.dispatchUpdate();
                    }
                }
                return;
        }
    }
}
