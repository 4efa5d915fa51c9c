/*
 * Fans app commands out to a network's gateway controllers and opens or closes a remote and a
 * local gateway that sit outside them. The controllers are held in four slots (Bluetooth, Hue,
 * DemoSession, cloud) and in the shared controllers list. Broadcast calls such as setLevel or
 * collectUnits go to every controller in a snapshot. Routed calls such as onTrigger, onMessage or
 * onRaw go only to the Bluetooth controller, else the cloud one; onSelect falls back to the
 * DemoSession controller, and onTrigger to editing the unit's state itself. onUpdate is the
 * periodic step: it reconciles which gateways exist, updates each child, reports online changes
 * and, on every third call, refreshes the network's unit list. Value changes are coalesced per
 * unit in pending and announced with one post to the UI handler.
 */
package app.device;



import model.Network2;
import console.Console;
import app.model.Scene;
import pages.DevicesPage;

import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.BtDeviceConnection;

import app.log.DeviceLog;

import app.demo.DemoSession;

import app.foreign.BackendGateway;
import app.foreign.ForeignGateway;
import app.foreign.UnitWireController;

import app.hue.HueGateway;

import app.model.Bits128;
import app.model.Cell;
import app.model.FixtureControl;
import app.model.KeyRole;
import app.model.Parameter;
import app.model.SensorControl;
import app.model.ThrottledUpdater;
import app.model.Unit;
import app.model.Fixture;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.remote.CloudStream;
import veldenia.ambi.pages.ValueAdapter;
import veldenia.ambi.util.UiUtils;

import sorting.CommandComparator;

import errors.ErrorLog;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CompositeController extends DeviceController {

    /**
     * Slot 3; created and dropped by onUpdate through setController.
     */
    public UnitWireController cloudController;
    /**
     * Made by startRemote and never added to controllers, so broadcasts skip it; only onResume,
     * onDetach and stopRemote open or close it.
     */
    public BackendGateway remoteController;
    /**
     * Made by toggleLocal(true); like the remote gateway it stays outside controllers and is only
     * opened or closed here.
     */
    public ForeignGateway localController;
    /**
     * Counts onUpdate calls that ran with a loaded network; reset sets it back to 0.
     */
    public int checkCounter;
    /**
     * The isOnline result seen by the last onUpdate, compared with the new one to detect a change.
     */
    public boolean online;
    /**
     * Set before posting so a burst of onValueChanged calls posts one page; this class never
     * clears it.
     */
    public boolean handlerPosted;

    /**
     * Holds the non-null slot controllers and is guarded by synchronizing on the list itself;
     * readers iterate copyControllers snapshots instead of the list.
     */
    public final ArrayList controllers = new ArrayList();
    public BaseGateway bluetoothController;
    public HueGateway hueController;
    public DemoSession dmxController;
    /** Lines logged for this network (Network2.setLogHandler) are kept here. */
    public final Console console = new Console();

    public CompositeController(Network2 network) {
        super(network);
    }

    /**
     * Like the other broadcast setters, this calls each controller of a snapshot, so setController
     * running meanwhile cannot break the loop; a controller added mid-call misses it.
     */
    public void setLevel(float level, Cell cell) {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            ((DeviceController) controls.next()).setLevel(level, cell);
        }
    }

    /**
     * The pairing button of the group options. No pairing call of its own stands in the code: the
     * controllers get their start step, as onStart hands it on.
     */
    public final void startPairing() {
        onStart();
    }

    @Override
    public void onStart() {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            ((DeviceController) controls.next()).onStart();
        }
    }

    /**
     * Coalesces by unit: there is one PendingChange per unit, and the latest call overwrites its
     * values and effect. For example, three calls for unit A and one for B before a drain leave
     * two entries, with A's holding its third values.
     */
    @Override
    public void onValueChanged(Unit unit, Bits128 values, Scene effect) {
        PendingChange found = null;
        synchronized (pending) {
            Iterator iterator = pending.iterator();
            while (iterator.hasNext()) {
                PendingChange change = (PendingChange) iterator.next();
                if (change.unit == unit) {
                    found = change;
                    break;
                }
            }
            if (found == null) {
                found = new PendingChange();
                found.unit = unit;

                pending.add(found);
            }
            found.values = values;
            found.effect = effect;
        }
        // With no handler yet the change still stays queued, but nothing is posted and
        // handlerPosted stays false.
        Handler handler = ThrottledUpdater.handler;
        if (!handlerPosted && handler != null) {
            handlerPosted = true;
            handler.post(new DevicesPage(this));
        }
    }

    @Override
    public void onBatch(ArrayList changed) {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            ((DeviceController) controls.next()).onBatch(changed);
        }
    }

    /**
     * Lists the enabled Bluetooth connections of this network, sorted by CommandComparator(2); it
     * returns null, not an empty list, when there is no Bluetooth controller.
     */
    public final ArrayList getSortedDevices() {
        if (bluetoothController != null) {
            ArrayList list = new ArrayList();
            Network2 gatewayNetwork = bluetoothController.network;
            BluetoothConnector connector = bluetoothController.connector;
            ArrayList connections = new ArrayList();
            for (BtDeviceConnection connection : (ArrayList<BtDeviceConnection>) connector.copyDevices()) {
                // Identity comparison: only connections whose network is the gateway's own
                // Network2 object count.
                if (connection.network == gatewayNetwork) {
                    connections.add(connection);
                }
            }
            // The connections are iterated as Device, which requires BtDeviceConnection to
            // implement it; disabled ones are skipped.
            for (Device device : (ArrayList<Device>) connections) {
                if (device.isEnabled()) {
                    list.add(device);
                }
            }
            Collections.sort(list, new CommandComparator(2));
            return list;
        }
        return null;
    }

    /**
     * Children reset first, from a snapshot, then the remote and local gateways close, and only
     * then are the slots and list emptied under the lock.
     */
    @Override
    public final void reset() {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            ((DeviceController) controls.next()).reset();
        }
        stopRemote();
        toggleLocal(false);
        synchronized (this.controllers) {
            this.controllers.clear();
            this.hueController = null;
            this.bluetoothController = null;
            this.dmxController = null;
            this.cloudController = null;
            this.remoteController = null;
            this.localController = null;
        }
        // With online false and the counter at 0, the next loaded onUpdate treats an offline
        // result as unchanged and refreshes the unit list at once.
        this.online = false;
        this.checkCounter = 0;
    }

    /**
     * Puts device in slot controller: 0 Bluetooth, 1 Hue, 2 DemoSession, 3 cloud. The old occupant
     * leaves the list, and the new one, if non-null, joins its end. Any other index throws
     * ArrayIndexOutOfBoundsException, and a device of the wrong type for its slot throws
     * ClassCastException.
     */
    public final void setController(int controller, DeviceController device) {
        Object[] references = {this.bluetoothController, this.hueController, this.dmxController, this.cloudController};
        // Assigning the current occupant again changes nothing, so re-assigning it does not add it
        // to the list twice.
        if (references[controller] != device) {
            synchronized (this.controllers) {
                if (references[controller] != null) {
                    this.controllers.remove(references[controller]);
                }
                // Only the local array changes here; the switch below stores the device into the
                // real field.
                references[controller] = device;
                switch (controller) {
                    case 0:
                        if (this.bluetoothController != null) {
                            this.bluetoothController.onOpened();
                        }
                        this.bluetoothController = (BaseGateway) references[controller];
                        break;
                    case 1:
                        this.hueController = (HueGateway) references[controller];
                        break;
                    case 2:
                        this.dmxController = (DemoSession) references[controller];
                        break;
                    case 3:
                        this.cloudController = (UnitWireController) references[controller];
                        break;
                }
                if (references[controller] != null) {
                    this.controllers.add(references[controller]);
                }
            }
        }
    }

    /**
     * Routed, not broadcast: the Bluetooth controller takes the trigger if present, else the cloud
     * one. The DemoSession controller is never called; instead the unit's state is edited
     * directly.
     */
    public void onTrigger(Unit unit, int control, boolean touch) {
        if (bluetoothController != null) {
            bluetoothController.onTrigger(unit, control, touch);
        } else if (cloudController != null) {
            cloudController.onTrigger(unit, control, touch);
        } else if (dmxController != null) {
            Fixture fixture;
            List controls;
            if (unit != null) {
                fixture = unit.mode;
            } else {
                fixture = null;
            }
            if (fixture != null) {
                controls = fixture.getControlsSorted();
            } else {
                controls = null;
            }
            // control indexes the fixture's sorted controls; an index past the end, or a unit
            // without a fixture, does nothing.
            if (controls != null && control < controls.size()) {
                FixtureControl physical_control = (FixtureControl) controls.get(control);
                if (physical_control != null && (physical_control.getDataType() == 18 || physical_control.getDataType() == 19)) {
                    Bits128 original = unit.getState().copy();
                    long value = physical_control.readValue(original);
                    // For data type 18 the incoming flag is ignored and the stored value toggles:
                    // a stored 3 gives touch false and writes 0, and a stored 0 writes 1. Type 19
                    // writes touch as given.
                    if (physical_control.getDataType() == 18) {
                        touch = value > 0 ? false : true;
                    }
                    // The value goes into a copy of the state, which then replaces the unit's
                    // state with no scene.
                    physical_control.writeValue(touch ? 1L : 0L, original);
                    unit.setState(original, null);
                }
            }
        }
    }

    /**
     * Only the Bluetooth controller, else the cloud one, receives a clear; the Hue and DemoSession
     * controllers never do.
     */
    public void onClear() {
        if (bluetoothController != null) {
            bluetoothController.onClear();
        } else if (cloudController != null) {
            cloudController.onClear();
        }
    }

    @Override
    public void onAttach(Unit unit) {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            ((DeviceController) controls.next()).onAttach(unit);
        }
    }

    /**
     * Children resume first; then the remote and local gateways, which onDetach closed but kept,
     * are reopened.
     */
    @Override
    public void onResume() {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            ((DeviceController) controls.next()).onResume();
        }
        if (remoteController != null) {
            remoteController.open();
        }
        if (localController != null) {
            localController.open();
        }
    }

    /**
     * Pausing leaves the remote and local gateways open.
     */
    @Override
    public void onPause() {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            ((DeviceController) controls.next()).onPause();
        }
    }

    /**
     * Closes the remote and local gateways without dropping them, so a later onResume can reopen
     * the same objects.
     */
    @Override
    public void onDetach() {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            ((DeviceController) controls.next()).onDetach();
        }
        if (remoteController != null) {
            remoteController.close();
        }
        if (localController != null) {
            localController.close();
        }
    }

    /**
     * Routed to the Bluetooth controller, else the cloud one; with neither, the message is
     * dropped.
     */
    @Override
    public void onMessage(Parameter param, Unit unit) {
        if (bluetoothController != null) {
            bluetoothController.onMessage(param, unit);
        } else if (cloudController != null) {
            cloudController.onMessage(param, unit);
        }
    }

    /**
     * Same routing as onMessage.
     */
    @Override
    public void onCommand(SensorControl command, Unit unit) {
        if (bluetoothController != null) {
            bluetoothController.onCommand(command, unit);
        } else if (cloudController != null) {
            cloudController.onCommand(command, unit);
        }
    }

    /**
     * Does nothing until the network is loaded. Gateway index 3 runs the remote and local gateways.
     * The cloud controller exists only when cloud is enabled, there is no bluetooth or hue
     * controller, and the gateway index is 2, 4 or 5. Otherwise an existing one is detached and
     * removed.
     */
    public void onUpdate() {
        // An unloaded network skips everything, including the counter step.
        if (this.network.isLoaded()) {
            if (this.network.gatewayImageIndex() == 3) {
                startRemote();
                toggleLocal(this.network.externalBridgeEnabled);
            } else {
                stopRemote();
                toggleLocal(false);
            }
            // When the cloud slot is empty, a new controller is set into slot 3 and then resumed,
            // so it starts with the lifecycle call the others already got.
            if (this.network.domain.isCloudEnabled() && this.bluetoothController == null && (this.network.gatewayImageIndex() == 2 || this.network.gatewayImageIndex() == 4 || this.network.gatewayImageIndex() == 5) && this.hueController == null) {
                if (this.cloudController == null) {
                    CloudStream cloudStream = this.network.domain.casa.cloudStream;
                    UnitWireController cloudController = new UnitWireController(cloudStream, this.network);
                    if (this.cloudController != cloudController) {
                        if (this.cloudController != null) {
                            this.cloudController.onDetach();
                        }
                        setController(3, cloudController);
                        if (this.cloudController != null) {
                            this.cloudController.onResume();
                        }
                    }
                }
            } else {
                // An existing cloud controller is detached before setController removes it from
                // slot 3 and the list.
                UnitWireController cloudController = this.cloudController;
                if (cloudController != null) {
                    if (cloudController != null) {
                        cloudController.onDetach();
                    }
                    setController(3, null);
                    cloudController = this.cloudController;
                    if (cloudController != null) {
                        cloudController.onResume();
                    }
                }
            }
            // Children update after the slots are settled, so a cloud controller added above is
            // updated in this same pass.
            Iterator controls = copyControllers().iterator();
            while (controls.hasNext()) {
                ((DeviceController) controls.next()).onUpdate();
            }
            // isOnline is false with no controllers, so emptying every slot counts as going
            // offline. On a change, listeners get event 33 with the network before the stored flag
            // is updated.
            boolean now_online = isOnline();
            if (this.online != now_online) {
                DeviceLog.info(this + " manage online changed: name=" + this.network.name + " from " + this.online + " to " + now_online);
                this.network.dispatchToListeners(33, this.network);
                this.online = now_online;
                // Going offline clears the runtime state of the network's units and scenes.
                if (!this.online) {
                    this.network.resetRuntimeState(true);
                }
            }
            // Post-increment: the refresh runs when the old count is 0, 3, 6 and so on, that is,
            // on the first of every three loaded updates.
            int i = this.checkCounter;
            this.checkCounter = i + 1;
            if (i % 3 == 0) {
                ValueAdapter double_char = this.network.presenter;
                ArrayList units = collectUnits();
                // The presenter's target is replaced, and listeners get event 2, only when the
                // collected units differ from it.
                if (!UiUtils.equalLists((List) double_char.target, units, false)) {
                    double_char.target = units;
                    Network2 key = (Network2) double_char.key;
                    key.dispatchToListeners(2, key);
                }
            }
        }
    }

    /**
     * Builds the union of the children's units in first-seen order: one child giving A, B and
     * another giving B, C yields A, B, C. The contains check makes this quadratic in the unit
     * count.
     */
    @Override
    public ArrayList collectUnits() {
        ArrayList units = new ArrayList();
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            Iterator danglers = ((DeviceController) controls.next()).collectUnits().iterator();
            while (danglers.hasNext()) {
                Iterator danglers2;
                Unit unit = (Unit) danglers.next();
                if (!units.contains(unit)) {
                    danglers2 = danglers;
                    units.add(unit);
                } else {
                    danglers2 = danglers;
                }
                danglers = danglers2;
            }
        }
        return units;
    }

    /**
     * True when any child reports online; with no children it is false.
     */
    public boolean isOnline() {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            if (((DeviceController) controls.next()).isOnline()) {
                return true;
            }
        }
        return false;
    }

    public void turnOn(Cell cell) {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            ((DeviceController) controls.next()).turnOn(cell);
        }
    }

    @Override
    public void reapply(Unit unit) {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            ((DeviceController) controls.next()).reapply(unit);
        }
    }

    /**
     * Routed to the first present of the Bluetooth, cloud and DemoSession controllers; the Hue
     * controller never receives a selection.
     */
    public void onSelect(Cell cell) {
        if (bluetoothController != null) {
            bluetoothController.onSelect(cell);
        } else if (cloudController != null) {
            cloudController.onSelect(cell);
        } else if (dmxController != null) {
            dmxController.onSelect(cell);
        }
    }

    public void setFixtureMode(int mode, Cell cell) {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            ((DeviceController) controls.next()).setFixtureMode(mode, cell);
        }
    }

    public void setColor(float hue, float saturation, Cell cell) {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            ((DeviceController) controls.next()).setColor(hue, saturation, cell);
        }
    }

    public void setDimming(float level, Cell cell) {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            ((DeviceController) controls.next()).setDimming(level, cell);
        }
    }

    public void setEffectLevel(float level, Scene scene) {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            ((DeviceController) controls.next()).setEffectLevel(level, scene);
        }
    }

    public void setPosition(float x, float y, float z, Unit units) {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            ((DeviceController) controls.next()).setPosition(x, y, z, units);
        }
    }

    public void setScene(int grade, Cell cell) {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            ((DeviceController) controls.next()).setScene(grade, cell);
        }
    }

    /** Sends a parameter's raw value to unit, as onRaw does. */
    public final void writeParameter(Parameter param, byte[] data, Unit unit) {
        onRaw(param, data, unit);
    }

    /**
     * Raw writes reach only the Bluetooth controller, else the cloud one; otherwise they are
     * dropped.
     */
    public void onRaw(Parameter param, byte[] data, Unit unit) {
        if (bluetoothController != null) {
            bluetoothController.onRaw(param, data, unit);
        } else if (cloudController != null) {
            cloudController.onRaw(param, data, unit);
        }
    }

    public void setSaturation(float level, Cell cell) {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            ((DeviceController) controls.next()).setSaturation(level, cell);
        }
    }

    public void setHue(float level, Cell cell) {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            ((DeviceController) controls.next()).setHue(level, cell);
        }
    }

    public void setWhiteColorBalance(float level, Cell cell) {
        Iterator controls = copyControllers().iterator();
        while (controls.hasNext()) {
            ((DeviceController) controls.next()).setWhiteColorBalance(level, cell);
        }
    }

    /**
     * Copies under the list lock so callers can iterate and call into controllers without holding
     * it.
     */
    public final ArrayList copyControllers() {
        ArrayList arrayList;
        synchronized (this.controllers) {
            arrayList = new ArrayList(this.controllers);
        }
        return arrayList;
    }

    /**
     * Acts only when no remote gateway is open, the network has the RoleManager role and an id,
     * and the domain has a cloud stream. Opening it puts the network into maintenance mode, which
     * stopRemote reverses.
     */
    public final void startRemote() {
        if (remoteController == null && network.hasRole(KeyRole.RoleManager) && network.id != null) {
            CloudStream stream = network.domain.casa.cloudStream;
            if (stream != null) {
                remoteController = new BackendGateway(stream, network);
                remoteController.open();
                network.setMaintenance(true);
            }
        }
    }

    public final void stopRemote() {
        if (remoteController != null) {
            remoteController.close();
            remoteController = null;
            network.setMaintenance(false);
        }
    }

    /**
     * Opening needs the same RoleManager role and network id as startRemote; a repeated call in
     * either direction does nothing.
     */
    public final void toggleLocal(boolean enabled) { // enabled is a really a network setting
        if (enabled) {
            if (localController == null && network.hasRole(KeyRole.RoleManager) && network.id != null) {
                localController = new ForeignGateway(network);
                localController.open();
            }
        } else if (localController != null) {
            localController.close();
            localController = null;
        }
    }

    /**
     * The Bluetooth controller resets locally; otherwise a cloud controller with a wire gets a
     * restartNetwork message carrying the client's user agent. If adding that field fails, the
     * error is reported and the message still goes out, possibly empty.
     */
    public final void resetNetwork() {
        if (bluetoothController != null) {
            bluetoothController.onReset();
        } else if (cloudController != null && cloudController.wire != null) {
            JSONObject object = new JSONObject();
            if (cloudController.network != null) {
                try {
                    object.put("client", cloudController.network.domain.casa.getUserAgent());
                } catch (JSONException e) {
                    ErrorLog.report(cloudController, " resetNetwork: ", e, e);
                }
            }
            cloudController.wire.send("restartNetwork", object);
        }
    }

    /**
     * The bluetooth and hue keys appear only for the controllers present, and a JSONException
     * drops just that key, so the result may be empty.
     */
    public final JSONObject buildDiagnostics() {
        JSONObject diagnostics = new JSONObject();
        if (bluetoothController != null) {
            try {
                diagnostics.put("bluetooth", bluetoothController.buildDiagnostics());
            } catch (JSONException e) {
                DeviceLog.error("buildDiagnostics bluetooth " + e, e);
            }
        }
        if (hueController != null) {
            try {
                diagnostics.put("hue", hueController.buildDiagnostics());
            } catch (JSONException e) {
                DeviceLog.error("buildDiagnostics hue " + e, e);
            }
        }
        return diagnostics;
    }
}
