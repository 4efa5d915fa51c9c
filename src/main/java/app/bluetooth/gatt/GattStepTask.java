/*
 * Runs one of several GATT steps on a device connection, with the branch picked by kind.
 * forwardApplied starts the step. Kind 0 enables notifications on the Ca52 characteristic and
 * records it on the gateway. Kind 1 writes an unpair packet to Ca53 and starts polling. Kind 2
 * asks the cloud for an unpair key. Kind 3 writes to or reads Ca53, and any other kind writes a
 * packet to Ca50. execute then takes GATT events on self.characteristic and returns true when an
 * event finishes the step. While polling, onReady can end the kind 1 and 2 unpair early, and
 * forwardCompleted reports failure through completion for kinds 1 to 4.
 */
package app.bluetooth.gatt;


import model.Network2;
import app.ble.SecureConnection;
import app.device.CompositeController;
import app.actions.TaggedDispatcher;
import app.dispatch2.ActionTask;
import app.flow.GattEvent;
import app.log.DeviceLog;
import app.model.KeyRole;
import app.model.FirmwareGrade;
import app.model.Unit;
import app.cloud.network.StatusMapper;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.util.UiUtils;

import java.util.Locale;

public final class GattStepTask extends DeviceAction
{
    /**
     * Picks the branch in every overridden method. Kinds 1 and 2 share the same event handling in
     * execute and onReady but start differently in forwardApplied.
     */
    public final int kind;
    /**
     * Target connection whose network, unit, ids, legacyUuids flag, domain and background handler
     * are read. It is separate from the manager of the action passed as self.
     */
    public final BtDeviceConnection device;

    public GattStepTask(BtDeviceConnection target, BtDeviceConnection parent, int variant)
    {
        super(parent);
        this.kind = variant;
        this.device = target;
    }

    @Override
    public final boolean execute(DeviceAction self, GattEvent event)
    {
        BtDeviceConnection parent;
        switch (kind) {
            case 0: {
                // The gateway comes from the action's own manager, not from the target device, and
                // may be null.
                BaseGateway gateway = self.manager.gateway;
                // A type 3 event on this step's own descriptor schedules SyncRunnable 0 on the
                // device's background handler after 100 ms; once Casa has closed it runs at once.
                if (self.descriptor != null && self.descriptor == event.descriptor &&
                        event.type == 3) {
                    device.postToBackground(new SyncRunnable(self, 0),
                            100L);
                } else if (self.characteristic != null &&
                        self.characteristic == event.characteristic) {
                    // A matching event while the gateway still points at this characteristic but
                    // has notifySent false is consumed here. The gateway reference is cleared and
                    // no further work is scheduled.
                    if (gateway != null && !gateway.notifySent &&
                            gateway.notifyCharacteristic == self.characteristic) {
                        DeviceLog.info("removed state notify action");
                        gateway.notifyCharacteristic = null;
                        return true;
                    }
                    int eventType = event.type;
                    // On event type 4, the characteristic value is read now and handed to
                    // ActionTask variant 11 on the background handler after 100 ms.
                    if (eventType == 4) {
                        byte[] value = self.characteristic.getValue();
                        ActionTask action = new ActionTask(self, 11, value);
                        device.postToBackground(action, 100L);
                    }
                    parent = self.manager;
                    // Only secure connections schedule SyncRunnable 1 on a type 2 event. Other
                    // connections do nothing more for it.
                    if (parent instanceof SecureConnection &&
                            eventType == 2)
                        device.postToBackground(
                                new SyncRunnable(self, 1), 100L);
                }
                // Apart from the cleared-notify case above, case 0 never reports an event as
                // consumed.
                return false;
            }
            case 1: {
                // Only a write event (type 2) on the step's own characteristic ends the unpair.
                if (event.type != 2 || event.characteristic !=
                        self.characteristic)
                    return false;
                parent = self.manager;
                if (self.completion != null) {
                    // Status 0 counts as success: the manager's unit is cleared before completion
                    // hears true. Any other status reports false and leaves the unit in place.
                    boolean reset = event.status == 0;
                    if (reset)
                        self.manager.setUnit(null);
                    self.completion.onDone(reset);
                }
                // Setting completed keeps onReady's polling check from finishing the step a second
                // time.
                self.completed = true;
                parent.disconnectIfNoGateway();
                return true;
            }
            case 2: {
                // Identical to case 1; the two kinds differ only in forwardApplied.
                if (event.type != 2 || event.characteristic !=
                        self.characteristic)
                    return false;
                parent = self.manager;
                if (self.completion != null) {
                    boolean reset = event.status == 0;
                    if (reset)
                        self.manager.setUnit(null);
                    self.completion.onDone(reset);
                }
                self.completed = true;
                parent.disconnectIfNoGateway();
                return true;
            }
            case 3: {
                if (event.characteristic == self.characteristic) {
                    // On legacy connections forwardApplied first writes a request, so its write
                    // event starts a read of the same characteristic. Returning the negation keeps
                    // the action alive while the read is pending and ends it if the read could not
                    // start.
                    if (device.legacyUuids &&
                            event.type == 2) {
                        try {
                            return !self.manager.gatt.readCharacteristic(self.characteristic);
                        } catch (SecurityException ex) {
                            // A missing permission is logged and falls through to return false,
                            // leaving the step neither read nor completed.
                            DeviceLog.error(this + " BT permission missing", ex);
                        }
                    } else if (event.type == 1) {
                        // A read result (type 1) ends the step. The connection may drop before the
                        // event is passed on to handleNotification with ResultHandler variant 2.
                        self.completed = true;
                        self.manager.disconnectIfNoGateway();
                        DeviceLog.info(this + " returnFixtureConfig accept status " + (event.status == 0));
                        self.handleNotification(event, new ResultHandler(this, 2, self));
                        return true;
                    }
                }
                return false;
            }
            default:
                // Kinds 4 and above finish on their write event and report true through
                // completion, whatever event.status holds.
                if (event.characteristic != self.characteristic ||
                        event.type != 2)
                    return false;
                self.completed = true;
                self.manager.disconnectIfNoGateway();
                if (self.completion != null) {
                    self.completion.onDone(true);
                }
                return true;
        }
    }

    @Override
    public void onReady()
    {
        BtDeviceConnection target;
        switch (kind) {
            case 1:
                // Acts only while a poller exists and the step is not yet completed. The unpair
                // counts as successful once the target device shows networkUUID 0 and unitID 0.
                if (poller != null && !completed) {
                    target = device;
                    if (target.networkUUID == 0L &&
                            target.unitID == 0) {
                        completed = true;
                        if (completion != null) {
                            manager.setUnit(null);
                            completion.onDone(true);
                        }
                        manager.disconnectIfNoGateway();
                        // Removes this task from the manager's operations, so later events no
                        // longer reach it.
                        manager.removeOperation(this, true);
                    }
                }
                return;
            case 2:
                if (poller != null && !completed) {
                    target = device;
                    if (target.networkUUID == 0L &&
                            target.unitID == 0) {
                        completed = true;
                        if (completion != null) {
                            manager.setUnit(null);
                            completion.onDone(true);
                        }
                        manager.disconnectIfNoGateway();
                        manager.removeOperation(this, true);
                    }
                }
                return;
            // Other kinds have no polling behaviour.
            default:
        }
    }

    @Override
    public final void forwardApplied(DeviceAction self)
    {
        boolean dispatched;
        switch (kind) {
            case 0: {
                BtDeviceConnection parent = self.manager;
                BaseGateway gateway = parent.gateway;
                boolean dispatched2 = false;
                // The lookup, the gateway flags and the enable call are made under the connection
                // lock. This way the gateway already points at the characteristic when the enable
                // request goes out.
                synchronized (parent) {
                    self.characteristic = parent.findCharacteristic(
                            BluetoothConnector.uuidCa52);
                    if (gateway != null) {
                        gateway.notifySent = true;
                        gateway.notifyCharacteristic = self.characteristic;
                        DeviceLog.info(self.manager.getAddress2() + " enableStateNotify " +
                                gateway.notifyCharacteristic);
                    }
                    dispatched2 = enableNotifications();
                }
                // On failure the gateway flags are rolled back and the gateway detaches. Without a
                // gateway, the connection itself is asked to disconnect.
                if (!dispatched2) {
                    DeviceLog.info(self.manager + " enable notify failed");
                    parent.removeOperation(self, true);
                    if (gateway != null) {
                        gateway.notifySent = false;
                        gateway.notifyCharacteristic = null;
                        gateway.onDetach();
                    } else {
                        parent.requestDisconnect();
                    }
                }
                return;
            }
            case 1: {
                BtDeviceConnection target = device;
                // A secure target needs a required role that includes admin. Otherwise the unpair
                // is dropped with onDone(false) before anything is written.
                if (target instanceof SecureConnection &&
                        !self.manager.getRequiredRole().includes(KeyRole.RoleAdmin)) {
                    DeviceLog.info(self.manager + " unpair failed " +
                            self.manager.getRequiredRole());
                    self.manager.removeOperation(self, true);
                    if (self.completion != null) {
                        self.completion.onDone(false);
                    }
                    self.manager.disconnectIfNoGateway();
                    return;
                }
                self.characteristic = self.manager.findCharacteristic(
                        BluetoothConnector.uuidCa53);
                DeviceLog.info(self.manager + "start unpair with callback");
                if (self.characteristic != null) {
                    DataWriter writer = new DataWriter(self.manager, 2, 4);
                    BtDeviceConnection parent = self.manager;
                    synchronized (parent) {
                        // The packet goes out under the manager lock with a fresh id from nextId,
                        // which is used whether or not the connection is secure.
                        dispatched = writer.writePacketData(self.characteristic,
                                2, self.manager.nextId());
                    }
                } else {
                    dispatched = false;
                }
                if (dispatched) {
                    // Polling lets onReady see the device leave its network and finish the step
                    // without a write event.
                    startPolling();
                    Network2 network2 = target.network;
                    BaseGateway gateway = null;
                    if (network2 != null) {
                        CompositeController compositeController = network2.controller;
                        if (compositeController != null)
                            gateway = compositeController.bluetoothController;
                    }
                    // A gateway gets the delayed post only when the target's network has a
                    // controller with a bluetooth controller and holds the admin role. The post
                    // also needs a unit with a positive deviceId.
                    if (gateway != null && network2
                            .hasRole(KeyRole.RoleAdmin)) {
                        Unit unit = device.unit;
                        if (unit != null && unit.deviceId > 0)
                            gateway.postAfterDelay(unit.deviceId, 1000, false);
                    }
                    return;
                }
                // Reached when Ca53 is missing or the write could not be sent. The operation is
                // removed and failure is reported.
                DeviceLog.info(self.manager + " unpair failed");
                self.manager.removeOperation(self, true);
                if (self.completion != null)
                    self.completion.onDone(false);
                self.manager.disconnectIfNoGateway();
                return;
            }
            case 2: {
                CloudConnector cloud = device.domain.cloudConnector;
                BtDeviceConnection connection = self.manager;
                // Cloud results go to TaggedDispatcher variant 10 on this task, wrapped by
                // StatusMapper 22.
                TaggedDispatcher callback = new TaggedDispatcher(this, 10, self);
                if (connection != null &&
                        connection.getAddress2() != null) {
                    String hash = UiUtils.hashOf(connection.pendingData);
                    StringBuilder versionSuffix = new StringBuilder();
                    // Extended-grade firmware adds "/v2" to the path, and every other grade leaves
                    // it empty.
                    if (connection.getFirmwareGrade() == FirmwareGrade.FirmwareGradeExtended)
                        versionSuffix.append("/v2");
                    String version = versionSuffix.toString();
                    Object[] args = new Object[]{version, hash,
                            connection.getAddress2().toHexString(), connection.networkUUID, connection.unitID};
                    // Example: version "", hash "h", address "A", networkUUID 255 and unitID 7
                    // give "fixture/unpair?hash=h&address=A&network=0000000000ff&id=7". %012x
                    // zero-pads the network to 12 lowercase hex digits.
                    String url = String.format(Locale.US, "fixture/unpair%s?hash=%s&address=%s&network=%012x&id=%d", args);
                    cloud.request(url, "retrieveUnpairKey " + url + ": ",
                            cloud.domain.adminSession,
                            true,
                            "GET",
                            null,
                            4,
                            new StatusMapper(callback, 22));
                } else {
                    // With no connection or no address, the callback gets result 1 with null data
                    // at once and no request is made.
                    callback.onResult(1, null);
                }
                return;
            }
            case 3: {
                self.characteristic = self.manager.findCharacteristic(
                        BluetoothConnector.uuidCa53);
                boolean success = false;
                // Legacy connections write a packet beginning with byte 5, tagged with nextId only
                // on secure connections and 0 otherwise. Newer connections read the characteristic
                // directly.
                synchronized (self.manager) {
                    if (self.characteristic != null) {
                        if (self.manager.gatt != null)
                            try {
                                if (self.manager.legacyUuids) {
                                    DataWriter writer = new DataWriter(self.manager,
                                            2, 2,
                                            true,
                                            6);
                                    writer.writeByte(5);
                                    success = writer.writePacketData(self.characteristic, 2,
                                            self.manager instanceof SecureConnection ? self.manager.nextId() : 0);
                                } else {
                                    success = self.manager.gatt.readCharacteristic(self.characteristic);
                                }
                            } catch (SecurityException se) {
                                // Other exceptions are swallowed too, leaving success false.
                                DeviceLog.error("Missing BT permission", se);
                            } catch (Exception e) {
                            }
                    }
                }
                // A step that could not start ends through finish().
                if (!success) {
                    DeviceLog.info("retrieveHardwareConfig apply failed for " + device);
                    self.finish();
                }
                return;
            }
            default: {
                self.characteristic = self.manager.findCharacteristic(
                        BluetoothConnector.uuidCa50);
                boolean success = false;
                synchronized (self.manager) {
                    if (self.characteristic != null) {
                        // Legacy connections send bytes 8 then 0, and others send just 0. The id
                        // is taken from nextId only on secure connections.
                        DataWriter writer = new DataWriter(self.manager, 2,
                                3, true, 6);
                        try {
                            if (device.legacyUuids)
                                writer.writeByte(8);
                            writer.writeByte(0);
                        } catch (Exception e) {
                        }
                        success = writer.writePacketData(self.characteristic, 2,
                                self.manager instanceof SecureConnection ? self.manager.nextId() : 0);
                    }
                }
                if (!success)
                    self.finish();
                return;
            }
        }
    }

    @Override
    public void forwardCompleted(DeviceAction self) {
        // Kinds 1 to 4 report failure through completion. Kinds 1 and 2 call completion before
        // disconnecting and kinds 3 and 4 after it, while kind 0 and kinds above 4 use the base
        // behaviour.
        switch (kind) {
            case 1:
                if (self.completion != null)
                    self.completion.onDone(false);
                self.manager.disconnectIfNoGateway();
                return;
            case 2:
                if (self.completion != null)
                    self.completion.onDone(false);
                self.manager.disconnectIfNoGateway();
                return;
            case 3:
                self.manager.disconnectIfNoGateway();
                if (self.completion != null)
                    self.completion.onDone(false);
                return;
            case 4:
                self.manager.disconnectIfNoGateway();
                if (self.completion != null)
                    self.completion.onDone(false);
                return;
            default:
                super.forwardCompleted(self);
        }
    }
}
