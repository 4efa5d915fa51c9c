package app.demo;


import model.Network2;
import app.device.DeviceController;

import app.model.Cell;
import app.model.Parameter;
import app.model.SensorControl;
import app.model.Unit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// DeviceController used for demo networks.
public final class DemoSession extends DeviceController {
    public final ArrayList units;

    public DemoSession(Network2 network) {
        super(network);
        // Presence is disabled on every unit only for demo networks; the unit list below is
        // captured either way.
        if (network.isDemo()) {
            Network2 network2 = network;
            Iterator it = network2.getUnits().iterator();
            while (it.hasNext()) {
                ((Unit) it.next()).setPresenceDisabled(true);
            }
        }
        this.units = new ArrayList();
        // Filled once at construction; collectUnits returns this same list rather than a copy.
        this.units.addAll(super.network.getUnits());
    }

    @Override
    public final void onPause() {
        super.network.dispatchToListeners(2, null);
    }

    @Override
    public final ArrayList collectUnits() {
        return this.units;
    }

    @Override
    public final void reapply(Unit device) {
        // Restores the unit's last on state; a null unit is ignored.
        if (device != null) {
            device.setState(device.lastOnState, null);
        }
    }

    @Override
    public final void onSelect(Cell group) {
        List list;
        // Sets the group's level to 0, or the whole network's when group is null, then reapplies
        // each unit's current state and scene.
        if (group != null) {
            group.setLevel(0.0F);
            list = group.getUnits();
        } else {
            network.setLevel(0.0F);
            list = network.getUnits();
        }

        Iterator it = list.iterator();
        while (it.hasNext()) {
            Unit unit = (Unit) it.next();
            var d = unit.getState();
            var sceneID = unit.sceneId;
            unit.setStateFromAir(d, sceneID, true, true, 14, 0);
        }
    }

    /**
     * Position and saturation changes have no effect here.
     */
    @Override
    public final void setPosition(float state, float fadeTime, float step, Unit unit) {
    }

    @Override
    public final void setSaturation(float temperature, Cell cell) {
    }

    /**
     * A demo unit has no device behind it, so there is no sensor to read; its state only changes
     * through the demo controls.
     */
    @Override
    public final void onCommand(SensorControl command, Unit unit) {
    }

    /** A demo network runs no timers, so there are none to reactivate. */
    @Override
    public final void onClear() {
    }

    /** Demo units have no inputs to trigger; their state follows the demo controls only. */
    @Override
    public final void onTrigger(Unit unit, int trigger, boolean on) {
    }

    /** The parameter is already stored on the unit; there is no device to write it to. */
    @Override
    public final void onMessage(Parameter param, Unit unit) {
    }
}
