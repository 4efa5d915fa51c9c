/*
 * Pairs a device to a network, which is held in controller. forwardApplied looks up the
 * characteristic. For a secure passive pairing it enables notifications; otherwise it sends the
 * pair request at once. On the secure path a descriptor write triggers sendChallenge. The device's
 * signed reply, a type 4 event, is checked by verifyChallenge against the stored digest, and a
 * valid signature leads to sendPairRequest. The write completion after the pair request decides
 * the result, and finish reports it. Reason 1 means success, 2 failure, 3 timeout, and 4 a key or
 * signature failure that also disables the manager.
 */
package app.bluetooth.gatt;


import model.Network2;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import app.ble.SecureConnection;
import app.flow.GattEvent;
import app.log.BigEndianDataOutputStream;
import app.log.DeviceLog;
import app.log.VarIntDataInput;
import app.model.Cell;
import app.model.DeviceKey;
import app.model.Unit;
import errors.ErrorLog;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.util.UiUtils;

import java.io.IOException;

public final class PairingOperation extends DeviceAction {
    public final BtDeviceConnection peer;
    public final Unit targetUnit;
    public final Network2 controller;
    public final boolean passive;
    public final Cell resultHandler;
    /**
     * Set on first use by sendPairRequest and cleared by finish after reporting, so finishPairing
     * runs at most once per unit.
     */
    public Unit unit;
    /**
     * Holds the bytes the device's signature must cover, as built by sendChallenge.
     */
    public byte[] digest;
    /**
     * Stays false only while a secure pairing waits for its challenge write to complete. The first
     * type 2 event in that state is taken as the challenge write.
     */
    public boolean challengeSent;

    public PairingOperation(BtDeviceConnection peer, BtDeviceConnection manager, Unit targetUnit, Network2 controller, boolean passive, Cell resultHandler) {
        super(manager);
        this.peer = peer;
        this.targetUnit = targetUnit;
        this.controller = controller;
        this.passive = passive;
        this.resultHandler = resultHandler;
    }

    @Override
    public final synchronized boolean execute(DeviceAction action, GattEvent event) {
        int reason = 2;
        if (action.manager instanceof SecureConnection) {
            BluetoothGattDescriptor descriptor = action.descriptor;
            // A descriptor write sends the challenge. A failed send finishes with reason 2 and
            // returns true; a successful one returns false and keeps the action open.
            if (descriptor != null && descriptor == event.descriptor && event.type == 3) {
                boolean ok = sendChallenge(action);
                if (!ok) {
                    finish(2);
                }
                return !ok;
            }
        }
        BluetoothGattCharacteristic characteristic = event.characteristic;
        if (characteristic != action.characteristic) {
            return false;
        }
        // A notification counts only after the challenge write has completed. onPacketReceived
        // must accept it before verifyChallenge runs, and any failure finishes with reason 2.
        if (action.manager instanceof SecureConnection && event.type == 4 && this.challengeSent) {
            boolean ok = false;
            byte[] value = action.characteristic.getValue();
            if (value != null) {
                VarIntDataInput packet = new VarIntDataInput(value, 0, value.length);
                if (action.manager.onPacketReceived(packet, 1)) {
                    ok = verifyChallenge(action, packet);
                }
            }
            if (!ok) {
                finish(2);
            }
            return !ok;
        }
        if (!action.completed && event.type == 2) {
            // On a secure connection the first completed write is the challenge; the pair request follows the answer.
            if ((action.manager instanceof SecureConnection) && !this.challengeSent) {
                this.challengeSent = true;
                return false;
            }
            action.completed = true;
            DeviceLog.info("pairing done " + event.status + " callback=" + action.completion);
            // Success needs status 0, a unit, and a peer unitID that is still 0 or equal to the
            // unit's deviceId. Example: peer unitID 7 against deviceId 5 gives reason 2.
            if (event.status == 0) {
                Unit unit = this.unit;
                if (unit != null) {
                    int unitId = this.peer.unitID;
                    if (unitId == 0 || unitId == unit.deviceId) {
                        reason = 1;
                    }
                }
            }
            finish(reason);
            return true;
        }
        return false;
    }

    @Override
    public final void forwardApplied(DeviceAction action) {
        BluetoothGattCharacteristic characteristic = action.characteristic = action.manager.findCharacteristic(BluetoothConnector.uuidCa53);
        boolean ok = false;
        if (characteristic != null) {
            Unit target = this.targetUnit;
            // For a battery-switch target, the controller's bluetooth gateway gets postAfterDelay
            // with the target's deviceId, 1000 and false.
            if (target != null && target.mode.isBatterySwitch()) {
                BaseGateway gateway = this.controller.controller.bluetoothController;
                if (gateway != null) {
                    gateway.postAfterDelay(target.deviceId, 1000, false);
                }
            }
            // In the other branch challengeSent is set first, so the first write completion is
            // taken as the pair request's.
            if ((action.manager instanceof SecureConnection) && this.passive) {
                ok = enableNotifications();
            } else {
                this.challengeSent = true;
                ok = sendPairRequest(action);
            }
        }
        // A missing characteristic or a failed send removes the action and finishes with reason 2.
        if (!ok) {
            DeviceLog.info("BtDevice.pairToNetwork failed");
            action.manager.removeOperation(action, true);
            finish(2);
        }
    }

    @Override
    public final void onReady() {
        // Polling fallback: pairing counts as done once the peer belongs to the controller's
        // network and its unitID equals the unit's deviceId.
        if (this.poller != null && !this.completed && this.peer.network == this.controller && this.unit != null && this.peer.unitID == this.unit.deviceId) {
            DeviceLog.info(this + "pairing completed from timer");
            this.manager.removeOperation(this, true);
            finish(1);
        }
    }

    @Override
    public final void forwardCompleted(DeviceAction action) {
        DeviceLog.info("pairing timeout");
        finish(3);
    }

    public final boolean verifyChallenge(DeviceAction action, VarIntDataInput packet) {
        try {
            DeviceLog.info("checkChallenge: " + UiUtils.toHex(packet.getBuffer()));
            // The reply holds type byte 11, a key id, then a 64-byte signature. An unknown or
            // invalid key, or a bad signature, finishes with reason 4. An IOException returns
            // false without finishing here, and the caller then finishes with reason 2.
            if (packet.readByte() != 11) {
                DeviceLog.info("not challenge");
                finish(2);
                return false;
            }
            int keyId = packet.readInt();
            DeviceKey key = this.peer.domain.findKey(keyId);
            if (key == null || !key.valid) {
                DeviceLog.info("no key " + keyId + " pk=" + key);
                finish(4);
                return false;
            }
            DeviceLog.info("checkChallenge: keyId=" + keyId + " key=" + UiUtils.toHex(key.keyBytes));
            byte[] signature = packet.readBytes(64);
            DeviceLog.info("signature " + UiUtils.toHex(signature));
            boolean ok = action.manager.verifyData(key, this.digest, signature);
            DeviceLog.info("verify key=" + keyId + ", ok=" + ok);
            if (ok) {
                return sendPairRequest(action);
            }
            finish(4);
            return false;
        } catch (IOException err) {
            DeviceLog.error("checkChallengeResponse " + err, err);
            return false;
        }
    }

    public final void finish(int reason) {
        if (this.poller != null) {
            this.poller.cancel();
            this.poller = null;
        }
        // Only reason 1 counts as success. Reason 4 also sets disabled on the manager.
        boolean ok = reason == 1;
        if (reason == 4) {
            this.manager.disabled = true;
        }
        if (this.unit != null) {
            this.controller.finishPairing(this.unit, this.resultHandler, this.peer, ok);
            this.unit = null;
        }
        if (ok) {
            // On success the peer's fixture id, firmware version and address are recorded together
            // with the controller uuid, which is parsed as a hexadecimal long.
            this.controller.domain.devicePersister.track(this.peer.getFixture().fixtureId, this.peer.firmwareVersion, this.peer.getAddress2().toLong(), Long.parseLong(this.controller.uuid, 16));
            if (this.completion != null) {
                this.completion.onDone(true);
            }
        } else if (this.completion != null) {
            this.completion.onDone(false);
        }
        // Clearing completion makes the callback fire once per finish.
        this.completion = null;
        this.manager.disconnectIfNoGateway();
    }

    /**
     * Digest = connection address + pendingData (a secure connection has none) + 32 random bytes.
     * Only type byte 11 and the random bytes are sent. verifyChallenge later checks the peer's signature against this
     * digest. The stream size of 60 is only an initial capacity.
     */
    public final boolean sendChallenge(DeviceAction action) {
        byte[] random = UiUtils.randomBytes(32);
        BtDeviceConnection conn = action.manager;
        try {
            BigEndianDataOutputStream out = new BigEndianDataOutputStream(60);
            out.write(conn.getAddress2().bytes);
            if (conn.pendingData != null) {
                out.write(conn.pendingData);
            }
            out.write(random);
            this.digest = out.toByteArray2();
            DeviceLog.info("digest " + UiUtils.toHex(this.digest));
        } catch (Exception e1) {
            ErrorLog.report("sendChallenge ", e1, e1);
            return false;
        }
        // The capacity of 33 is one type byte plus the 32 random bytes.
        DataWriter packet = new DataWriter(action.manager, 2, 33, true, 6);
        try {
            packet.writeByte(11);
            packet.write(random);
        } catch (IOException e) {
            return false;
        }
        synchronized (action.manager) {
            // The challenge always takes a message id from nextId().
            return packet.writePacketData(action.characteristic, 2, action.manager.nextId());
        }
    }

    public final boolean sendPairRequest(DeviceAction action) {
        boolean ok = false;
        // A request is sent only while the peer has no unitID. The unit is chosen once: the target
        // unit if given, otherwise a newly created one.
        if (this.peer.unitID == 0 && action.characteristic != null) {
            if (this.unit == null) {
                if (this.targetUnit == null) {
                    this.unit = this.controller.createUnit(this.peer, null);
                } else {
                    this.unit = this.targetUnit;
                }
            }
            if (this.unit != null) {
                // Secure layout: 1, visitorKey, username, channels, the mode ordinal with 128 set
                // when protocolVersion < 11, deviceId, then the key store bytes. Other layout: 1,
                // deviceId, username, managerKey, visitorKey, channels, mode ordinal. Example:
                // ordinal 2 with protocolVersion 10 gives 130.
                DataWriter packet = new DataWriter(action.manager, 2, 43, true, 6);
                byte[] username = UiUtils.deriveBytes(this.controller.uuid);
                try {
                    packet.writeByte(1);
                    if (this.peer instanceof SecureConnection) {
                        packet.write(this.controller.visitorKey);
                        packet.write(username);
                        packet.writeShort(this.controller.channels);
                        packet.writeByte(this.controller.mode.ordinal() | (this.controller.protocolVersion < 11 ? 128 : 0));
                        packet.writeByte(this.unit.deviceId);
                        packet.write(this.controller.keyStoreOrCreate().toBytes());
                    } else {
                        packet.writeByte(this.unit.deviceId);
                        packet.write(username);
                        packet.write(this.controller.managerKey);
                        packet.write(this.controller.visitorKey);
                        packet.writeShort(this.controller.channels);
                        packet.writeByte(this.controller.mode.ordinal());
                    }
                } catch (IOException e) {
                    return false;
                }
                synchronized (action.manager) {
                    // unitID is checked again under the manager's lock right before the write.
                    if (this.peer.unitID == 0) {
                        ok = packet.writePacketData(action.characteristic, 2, action.manager.nextId());
                    }
                }
            }
        }
        // Polling, and with it the onReady fallback, starts only after a write was accepted.
        if (ok) {
            startPolling();
        }
        return ok;
    }
}
