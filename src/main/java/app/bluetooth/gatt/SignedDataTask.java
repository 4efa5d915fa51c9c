/*
 * Handles three GATT exchanges picked by kind, and casts callback to the type each kind needs.
 * Kind 0 waits for the write event of a signed-data write and wakes threads waiting on the manager
 * lock. If the DataWriter callback reports crcDone, the write succeeded and the owner has a
 * gateway, kind 0 also sends the time to that gateway. Kind 1 reads Ca50, first writing request
 * byte 8 on legacy connections, and passes the payload or null to a GenericItemBinding. Kind 2
 * reads characteristicUuid7 on a GattConnection, parses "ssid,rssi" strings from a JSON array and
 * pushes the list to a WiFiPageClickListener.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.ble.SecureConnection;
import app.flow.GattEvent;
import app.log.DeviceLog;
import app.messaging.GenericItemBinding;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.pages.WiFiPageClickListener;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SignedDataTask extends DeviceAction {

    public final int kind;
    public final BtDeviceConnection owner;
    /**
     * Cast per kind: DataWriter for 0, GenericItemBinding for 1 and WiFiPageClickListener for the
     * rest. A mismatched object throws ClassCastException.
     */
    public final Object callback;

    public SignedDataTask(BtDeviceConnection target, BtDeviceConnection parent, Object callback, int variant)
    {
        super(parent);
        this.kind = variant;
        this.owner = target;
        this.callback = callback;
    }

    /**
     * Fixes kind 2 for the Wi-Fi scan read.
     */
    public SignedDataTask(GattConnection target, GattConnection parent, WiFiPageClickListener listener) {
        super(parent);
        this.kind = 2;
        this.owner = target;
        this.callback = listener;
    }

    @Override
    public final boolean execute(DeviceAction self, GattEvent event)
    {
        switch(kind)
        {
            case 0:
            if (event.type == 2 && self.characteristic == event.characteristic) {
                if (event.status != 0) {
                    DeviceLog.info("writeSignedData status ERR:" + event.status);
                }
                // notifyAll runs under the manager lock on every write event, successful or not,
                // so threads waiting on the connection resume either way.
                synchronized (self.manager) {
                    self.manager.notifyAll();
                    DataWriter caller = (DataWriter)callback;
                    if(caller.crcDone && event.status == 0 &&
                            owner.hasGateway()) {
                        DeviceLog.info("Send time to gateway");
                        owner.gateway.sendTime();
                    }
                }
                return true;
            }
            return false;
            case 1:
            if (event.characteristic != self.characteristic)
                return false;
            // On legacy connections the request write's event starts the read. The negation keeps
            // the task alive while the read is pending.
            if (owner.legacyUuids &&
                    event.type == 2) {
                try {
                    return !self.manager.gatt.readCharacteristic(self.characteristic);
                } catch (SecurityException se) {
                    DeviceLog.error(this + " no BT permission", se);
                    return false;
                }
            }
            else if (event.type == 1) {
                self.completed = true;
                if (event.status == 0) {
                    {
                        // The raw value passes through encodePayload before any marker check.
                        byte[] result = self.manager.encodePayload(self.characteristic.getValue());
                        GenericItemBinding ref = (GenericItemBinding)callback;
                        if (ref != null) {
                            // A legacy reply must begin with 8, the request byte written in
                            // forwardApplied, and the marker is stripped. For example, [8,1,2]
                            // yields [1,2], while an empty or null result, or any other first
                            // byte, yields null.
                            if (self.manager.legacyUuids) {
                                if (result != null && result.length > 0 &&
                                        result[0] == 8) {
                                    byte[] data = new byte[result.length - 1];
                                    System.arraycopy(result, 1, data, 0, data.length);
                                    ref.onData(data);
                                } else {
                                    ref.onData(null);
                                }
                            } else ref.onData(result);
                        }
                    }
                }
                else
                {
                    GenericItemBinding ref = (GenericItemBinding)callback;
                    if (ref != null) {
                        ref.onData(null);
                    }
                    // Only the error path asks for a disconnect; a successful read leaves the
                    // connection up.
                    self.manager.disconnectIfNoGateway();
                }
                return true;
            }
            return false;
            default:
            String s = new String(((BluetoothGattCharacteristic) event.characteristic).getValue(), StandardCharsets.UTF_8);
            LinkedList<JSONObject> l = new LinkedList<>();
            try {
                final JSONArray args = new JSONArray(s);
                for (int i = 0; i < args.length(); i++) {
                    s = args.getString(i);
                    // Splitting at the last comma keeps commas inside an SSID. For example,
                    // "My,Net,-60" gives ssid "My,Net" and rssi -60.
                    final int comma = s.lastIndexOf(',');
                    if (comma < 0)
                        continue;
                    final String[] ssids = {s.substring(0, comma), s.substring(comma + 1)};
                    try {
                        // Entries with a non-numeric rssi are dropped. Invalid JSON also stops
                        // parsing, leaving whatever entries were collected, or an empty list.
                        l.add(new JSONObject().put("ssid", ssids[0]).put("rssi", Integer.parseInt(ssids[1])));
                    } catch (NumberFormatException e) {
                    }
                }
            } catch (JSONException e) {
            }
            ((WiFiPageClickListener) callback).update(l);
            return true;
        }
    }

    @Override
    public void forwardApplied(DeviceAction self)
    {
        boolean byCharacteristic;
        switch(kind)
        {
            case 1:
            self.characteristic = self.manager.findCharacteristic(BluetoothConnector.uuidCa50);
            byCharacteristic = false;
            synchronized(self.manager) {
                if (self.characteristic != null &&
                        self.manager.gatt != null) {
                    if (self.manager.legacyUuids) {
                        DataWriter writer = new DataWriter(self.manager, 2,
                                2, true, 6);
                        try {
                            writer.writeByte(8);
                        } catch (Exception e) {
                        }
                        BtDeviceConnection connection = self.manager;
                        byCharacteristic = writer.writePacketData(self.characteristic, 2,
                                connection instanceof SecureConnection ? self.manager.nextId() : 0);
                    } else try {
                        byCharacteristic = self.manager.gatt.readCharacteristic(self.characteristic);
                    } catch (SecurityException se) {
                        DeviceLog.error(this + " no BT permission", se);
                    }
                }
            }
            // A failed start removes the task, gives the binding null and requests a disconnect,
            // so the caller always hears back.
            if (!byCharacteristic) {
                self.manager.removeOperation(self, true);
                GenericItemBinding ref = (GenericItemBinding)callback;
                if (ref != null) {
                    ref.onData(null);
                }
                self.manager.disconnectIfNoGateway();
            }
            return;
            case 2:
            // The owner is cast to GattConnection. A failed read disconnects it without notifying
            // the listener.
            GattConnection owner = (GattConnection)this.owner;
            self.characteristic = owner.findCharacteristic(BluetoothConnector.characteristicUuid7);
            BluetoothGatt gatt = self.manager.gatt;
            boolean success = gatt != null && self.characteristic != null ? gatt.readCharacteristic(self.characteristic) : false;
            if (!success)
                owner.disconnect();
            return;
            default:
            super.forwardApplied(self);
            return;
        }
    }

    @Override
    public void forwardCompleted(DeviceAction self)
    {
        switch (kind) {
            case 1:
            GenericItemBinding ref = (GenericItemBinding)callback;
            if (ref != null) {
                ref.onData(null);
            }
            self.manager.disconnectIfNoGateway();
            return;
            case 2:
            ((WiFiPageClickListener)callback).update(Collections.emptyList());
            return;
            default:
            super.forwardCompleted(self);
            break;
        }
    }
}
