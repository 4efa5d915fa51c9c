/*
 * Turns gateway operations into GatewayCommands, each tagged with a sequence number from 1 to 255,
 * and queues them in a normal or an urgent list, where a newer command replaces a queued one with
 * the same type and trigger. onCharacteristic drains both lists into signed packets, starting a
 * new packet when space runs out. Commands that expect a reply are also kept in inFlight as
 * PendingCommands; writeOutgoing matches reply records to them by unit id and sequence, onPoll
 * expires them, and onOpened answers them all with no data. Other incoming records update unit
 * state.
 */
package app.bluetooth.commands;



import model.Network2;
import app.model.Scene;
import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.DataWriter;
import app.bluetooth.gatt.ResponseCallback;

import app.actions.TaggedDispatcher;

import app.log.DeviceLog;
import app.log.VarIntDataInput;

import app.model.Bits128;
import app.model.Cell;
import app.model.NetworkStatus;
import app.model.Parameter;
import app.model.KeyRole;
import app.model.SensorControl;
import app.model.Unit;

import app.device.PendingChange;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.util.UiUtils;

import app.core.CacheHelper;

import types.ControlTypes;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class BluetoothCommandQueue extends BaseGateway {
    /**
     * Commands sent in normal packets by onCharacteristic; each list is also its own lock, so
     * every access goes through synchronized on that list.
     */
    public final ArrayList pendingWrites = new ArrayList();
    /**
     * Holds the command types that enqueue routes here; onCharacteristic sends them in packets
     * from newPacket(6, true), after the normal packets.
     */
    public final ArrayList urgentWrites = new ArrayList();
    /**
     * PendingCommands waiting for a reply, guarded by synchronizing on this list. An entry leaves
     * when writeOutgoing matches its reply, when onPoll finds it expired, or when onOpened clears
     * the list.
     */
    public final ArrayList inFlight = new ArrayList();
    /**
     * Random start in 1..255: nextInt(255) gives 0..254 and +1 shifts it up. nextSequence
     * increments before returning, so with a start of 255 the first number handed out wraps to 1.
     */
    public int sequence = new Random(System.currentTimeMillis()).nextInt(255) + 1;

    public BluetoothCommandQueue(BluetoothConnector bluetoothConnector, BtDeviceConnection btDeviceConnection) {
        super(bluetoothConnector, btDeviceConnection);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final boolean acceptsCommand(PendingChange stateRecord, DataWriter dataWriter) {
        Bits128 state = stateRecord.values;
        if (state == null) {
            return true;
        }
        int size = state.size;
        int needed = size + 2;
        byte header = (byte) (size & 15);
        Scene scene = stateRecord.effect;
        // needed counts the device id and header; a positive scene id adds one more byte. Example:
        // 5 value bytes with scene 7 need 8 bytes and give header 5 | 64 = 69.
        if ((scene != null ? scene.sceneId : 0) > 0) {
            // a scene id byte follows the header
            header |= 64;
            needed = size + 3;
        }
        if (dataWriter.getRemaining() >= needed) {
            try {
                dataWriter.writeByte(stateRecord.unit.deviceId);
                dataWriter.writeByte(header);
                Scene scene1 = stateRecord.effect;
                if ((scene1 != null ? scene1.sceneId : 0) > 0) {
                    dataWriter.writeByte(scene1 != null ? scene1.sceneId : 0);
                }
            } catch (IOException e) {
                DeviceLog.error(this + "StateRecord.exportTo failed " + e, e);
                return false;
            }
            stateRecord.values.writeTo(dataWriter);
            return true;
        }
        return false;
    }

    /**
     * Writes the queued commands to the characteristic, starting a new packet whenever the
     * next command does not fit into the current one.
     *
     * @param characteristic The Bluetooth characteristic to write the data to.
     * @param dataWriter     The packet to append to, or null.
     * @param hasData        Whether the given packet already holds data to send.
     * @param time           The time recorded as the last write.
     */
    @Override // app.bluetooth.gatt.BaseGateway
    public final void onCharacteristic(BluetoothGattCharacteristic characteristic, DataWriter dataWriter, boolean hasData, long time) {
        ArrayList list;
        // Each list is copied and cleared under its own lock, so enqueue can keep adding while the
        // packets are built; commands queued after this point wait for the next call.
        synchronized (this.pendingWrites) {
            list = new ArrayList(this.pendingWrites);
            this.pendingWrites.clear();
        }
        ArrayList urgentList;
        synchronized (this.urgentWrites) {
            urgentList = new ArrayList(this.urgentWrites);
            this.urgentWrites.clear();
        }
        boolean urgentWritten = false;
        if (!list.isEmpty()) {
            // A fresh normal packet is started only when the caller passed none.
            if (dataWriter == null) {
                dataWriter = newPacket(6, false);
            }
            for (GatewayCommand gatewayCommand : (ArrayList<GatewayCommand>) list) {
                int remaining = dataWriter.getRemaining();
                // Bytes a command needs: payload plus 3, one more when divisor (the sequence) is
                // positive and one more when trigger is positive. Example: a 1-byte payload with
                // sequence 9 and trigger 4 needs 6. If less remains, the current packet is sent
                // and a new one begun.
                int size = gatewayCommand.payload.size;
                int needed = size + 3;
                if (gatewayCommand.divisor > 0) {
                    needed = size + 4;
                }
                if (gatewayCommand.trigger > 0) {
                    needed++;
                }
                if (remaining < needed) {
                    this.device.sendSignedPacket(dataWriter, characteristic);
                    this.lastPostTime = time;
                    dataWriter = newPacket(6, false);
                }
                gatewayCommand.export(dataWriter);
                hasData = true;
            }
        }
        // hasData is true if the caller's packet already held data or any normal command was
        // exported; the last normal packet is sent here. With no pending commands and no caller
        // data, nothing goes out.
        if (hasData) {
            this.device.sendSignedPacket(dataWriter, characteristic);
            this.lastPostTime = time;
        }
        if (!urgentList.isEmpty()) {
            // Urgent commands always start in a fresh packet, never the caller's, so they are not
            // mixed with normal ones.
            dataWriter = newPacket(6, true);
            for (GatewayCommand gatewayCommand : (ArrayList<GatewayCommand>) urgentList) {
                // The first urgent command goes into the empty packet without a size check; later
                // ones use the same byte count as the normal loop.
                if (urgentWritten) {
                    int remaining = dataWriter.getRemaining();
                    int size = gatewayCommand.payload.size;
                    int needed = size + 3;
                    if (gatewayCommand.divisor > 0) {
                        needed = size + 4;
                    }
                    if (gatewayCommand.trigger > 0) {
                        needed++;
                    }
                    if (remaining < needed) {
                        this.device.sendSignedPacket(dataWriter, characteristic);
                        this.lastPostTime = time;
                        dataWriter = newPacket(6, true);
                    }
                }
                gatewayCommand.export(dataWriter);
                urgentWritten = true;
            }
        }
        // The last urgent packet is sent only if at least one urgent command was exported.
        if (urgentWritten) {
            this.device.sendSignedPacket(dataWriter, characteristic);
            this.lastPostTime = time;
        }
    }

    /**
     * Routes the command, then drops any queued command with the same type and trigger, so only
     * the newest survives until the next send; two setDimming calls for group 3 before a send
     * leave only the second.
     */
    public final void enqueue(GatewayCommand gatewayCommand) {
        int ordinal = gatewayCommand.type.ordinal();
        List list;
        // these command types go through the urgent queue
        if (ordinal != 53) {
            switch (ordinal) {
                case 10:
                case 11:
                case 12:
                    list = this.urgentWrites;
                    break;
                default:
                    CommandType commandType = gatewayCommand.type;
                    // Outside ordinals 10 to 12 and 53, only these two types still go to the
                    // urgent list.
                    if (commandType != CommandType.CommandTypeExtPacket && commandType != CommandType.CommandTypeExecuteExtendedUpgrade) {
                        list = this.pendingWrites;
                        break;
                    }
                    list = this.urgentWrites;
                    break;
            }
        } else {
            list = this.urgentWrites;
        }
        synchronized (list) {
            // Iterating a copy lets entries be removed from the real list without a
            // ConcurrentModificationException; the new command is then appended at the end.
            Iterator it = new ArrayList(list).iterator();
            while (it.hasNext()) {
                GatewayCommand gatewayCommand2 = (GatewayCommand) it.next();
                if (gatewayCommand.type == gatewayCommand2.type && gatewayCommand.trigger == gatewayCommand2.trigger) {
                    list.remove(gatewayCommand2);
                }
            }
            list.add(gatewayCommand);
        }
        scheduleUpdate();
    }

    /**
     * Synchronized on the instance, so each call advances the counter once. The result stays
     * within 1..255: 255 + 1 = 256 wraps to 1, and 0 is never returned.
     */
    public final synchronized int nextSequence() {
        int i;
        i = this.sequence + 1;
        this.sequence = i;
        if (i == 0 || i > 255) {
            this.sequence = 1;
        }
        return this.sequence;
    }

    /**
     * Copies under the list lock so callers can iterate and run callbacks without holding it.
     */
    public final ArrayList snapshotInFlight() {
        synchronized (this.inFlight) {
            return new ArrayList(this.inFlight);
        }
    }

    /**
     * Registers the request in inFlight before queueing its command, so it is present when a reply
     * is matched. attempts holds the sequence: a positive value is reused, otherwise a new one is
     * taken and stored, and writeOutgoing compares a reply's sequence byte against it.
     */
    public final void sendRequest(PendingCommand pendingCommand) {
        synchronized (this.inFlight) {
            this.inFlight.add(pendingCommand);
        }
        int i = pendingCommand.attempts;
        if (i <= 0) {
            i = nextSequence();
        }
        pendingCommand.attempts = i;
        GatewayCommand gatewayCommand = new GatewayCommand();
        gatewayCommand.type = pendingCommand.type;
        Unit unit = pendingCommand.device;
        // Without a device the trigger keeps its default, and writeOutgoing then lets a reply from
        // any unit id complete the request.
        if (unit != null) {
            gatewayCommand.trigger = unit.deviceId;
        }
        gatewayCommand.payload = new Bits128(pendingCommand.data);
        gatewayCommand.divisor = i;
        enqueue(gatewayCommand);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void identifyInput(TaggedDispatcher callback) {
        // Tracked with no unit, so a reply carrying any unit id completes it; the caller's
        // dispatcher is reached through the CacheHelper.
        PendingCommand pendingCommand = new PendingCommand(null, this.network, CommandType.CommandTypeIdentifyInput, new byte[]{10}, new CacheHelper(16, callback));
        sendRequest(pendingCommand);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void onAttach(Unit unit) {
        // Commands built here, and in the methods below that call enqueue directly, get a sequence
        // but no inFlight entry, so no reply is ever matched to them.
        GatewayCommand gatewayCommand = new GatewayCommand();
        gatewayCommand.type = CommandType.CommandTypeAckOverheat;
        gatewayCommand.trigger = unit.deviceId;
        gatewayCommand.divisor = nextSequence();
        enqueue(gatewayCommand);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void onClear() {
        GatewayCommand gatewayCommand = new GatewayCommand();
        gatewayCommand.type = CommandType.CommandTypeActivateTimers;
        gatewayCommand.divisor = nextSequence();
        enqueue(gatewayCommand);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void onCommand(SensorControl sensorControl, Unit unit) {
        GatewayCommand gatewayCommand = new GatewayCommand();
        gatewayCommand.type = CommandType.CommandTypeGetSensor;
        gatewayCommand.trigger = unit.deviceId;
        gatewayCommand.divisor = nextSequence();
        gatewayCommand.setPayloadByte(sensorControl.tag);
        enqueue(gatewayCommand);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void onMessage(Parameter parameter, Unit unit) {
        // A tracked request: the reply bytes go to a CharacteristicCallback for this parameter,
        // and if the request expires the callback receives null.
        sendRequest(new PendingCommand(unit, CommandType.CommandTypeGetParameter, new byte[]{(byte) parameter.tag}, new CharacteristicCallback(parameter)));
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void onNotify(int i, Unit unit) {
        GatewayCommand gatewayCommand = new GatewayCommand();
        gatewayCommand.type = CommandType.CommandTypeStartCalibration;
        gatewayCommand.divisor = nextSequence();
        gatewayCommand.trigger = unit.deviceId;
        // Two-byte payload: ControlTypes.encode(i), then the fixed byte 15.
        Bits128 bits128 = new Bits128(2);
        bits128.setByte(0, (byte) ControlTypes.encode(i));
        bits128.setByte(1, (byte) 15);
        gatewayCommand.payload = bits128;
        enqueue(gatewayCommand);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void onPoll() {
        // Works on a copy so callbacks run without the lock; each expired request's callback is
        // called once with null data and cleared, and the request is removed. Requests that have
        // no callback are only removed.
        ArrayList arrayList = snapshotInFlight();
        for (int i = 0; i < arrayList.size(); i++) {
            PendingCommand pendingCommand = (PendingCommand) arrayList.get(i);
            if (System.currentTimeMillis() > pendingCommand.expiryTime) {
                ResponseCallback responseCallback = pendingCommand.callback;
                if (responseCallback != null) {
                    responseCallback.onResult(pendingCommand.device, pendingCommand.type, null);
                    pendingCommand.callback = null;
                }
                synchronized (this.inFlight) {
                    this.inFlight.remove(pendingCommand);
                }
            }
        }
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void onReset() {
        GatewayCommand gatewayCommand = new GatewayCommand();
        gatewayCommand.type = CommandType.CommandTypeReset;
        gatewayCommand.divisor = nextSequence();
        enqueue(gatewayCommand);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void onState(int i) {
        GatewayCommand gatewayCommand = new GatewayCommand();
        gatewayCommand.type = CommandType.CommandTypeDeleteNode;
        gatewayCommand.trigger = i;
        gatewayCommand.divisor = nextSequence();
        enqueue(gatewayCommand);
        DeviceLog.info("command " + gatewayCommand);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void onTrigger(Unit unit, int i, boolean active) {
        GatewayCommand gatewayCommand = new GatewayCommand();
        // The type is chosen by an offset from ordinal 55, so i = 2 gives allTypes[57]. Out-of-range
        // results fall back to __zeroPlaceHolder instead of throwing.
        int index = 55 + i;
        CommandType commandType;
        if (index >= 0 && index < CommandType.allTypes.length) {
            commandType = CommandType.allTypes[index];
        } else {
            commandType = CommandType.__zeroPlaceHolder;
        }
        gatewayCommand.type = commandType;
        if (unit != null) {
            gatewayCommand.trigger = unit.deviceId;
        }
        // Payload is 255 when active and 0 otherwise; with a null unit the trigger keeps its
        // default.
        gatewayCommand.setPayloadByte(active ? 255 : 0);
        gatewayCommand.divisor = nextSequence();
        enqueue(gatewayCommand);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void onSelect(Cell cell) {
        GatewayCommand gatewayCommand = new GatewayCommand();
        gatewayCommand.type = CommandType.CommandTypeResumeAutomation;
        if (cell != null) {
            gatewayCommand.trigger = cell.groupId;
        }
        gatewayCommand.divisor = nextSequence();
        enqueue(gatewayCommand);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void setDimming(float dimming, Cell cell) {
        GatewayCommand gatewayCommand = new GatewayCommand();
        // A cell targets its group through trigger; without one, the all-units type is used and
        // trigger keeps its default.
        if (cell != null) {
            gatewayCommand.type = CommandType.CommandTypeGroupLevel;
            gatewayCommand.trigger = cell.groupId;
        } else {
            gatewayCommand.type = CommandType.CommandTypeAllUnitsLevel;
        }
        gatewayCommand.divisor = nextSequence();
        // Scales 0..1 to a byte value with rounding: 0.5 gives 127.5, which rounds to 128.
        gatewayCommand.setPayloadByte(Math.round(dimming * 255.0f));
        enqueue(gatewayCommand);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void setEffectLevel(float level, Scene scene) {
        // Rounds level * 255 and casts to byte, so 1.0 gives 255, stored as the byte -1. scene
        // must not be null because its sceneId is read directly.
        byte round = (byte) Math.round(level * 255.0f);
        GatewayCommand gatewayCommand = new GatewayCommand();
        gatewayCommand.type = CommandType.CommandTypeSceneLevel;
        gatewayCommand.trigger = scene.sceneId;
        gatewayCommand.divisor = nextSequence();
        // Four-byte payload: the level, two zero bytes and a final 1.
        Bits128 bits128 = new Bits128(4);
        bits128.setByte(0, round);
        bits128.setByte(1, (byte) 0);
        bits128.setByte(2, (byte) 0);
        bits128.setByte(3, (byte) 1);
        gatewayCommand.payload = bits128;
        enqueue(gatewayCommand);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void setFixtureMode(int i, Cell cell) {
        Bits128 bits128 = new Bits128(3);
        // Splits the low 24 bits of i big-endian: 0x12A0FF gives 0x12, 0xA0, 0xFF, and higher bits
        // are dropped.
        bits128.setByte(0, (byte) ((i >> 16) & 255));
        bits128.setByte(1, (byte) ((i >> 8) & 255));
        bits128.setByte(2, (byte) (i & 255));
        GatewayCommand gatewayCommand = new GatewayCommand();
        if (cell != null) {
            gatewayCommand.type = CommandType.CommandTypeGroupColor;
            gatewayCommand.trigger = cell.groupId;
        } else {
            gatewayCommand.type = CommandType.CommandTypeAllUnitsColor;
        }
        gatewayCommand.divisor = nextSequence();
        gatewayCommand.payload = bits128;
        enqueue(gatewayCommand);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void turnOn(Cell cell) {
        GatewayCommand gatewayCommand = new GatewayCommand();
        if (cell != null) {
            gatewayCommand.type = CommandType.CommandTypeGroupLevel;
            gatewayCommand.trigger = cell.groupId;
        } else {
            gatewayCommand.type = CommandType.CommandTypeAllUnitsLevel;
        }
        gatewayCommand.divisor = nextSequence();
        // Payload bytes are 0xFF, 1, 0, 0, 1; the type and trigger follow the same cell rule as
        // setDimming.
        Bits128 bits128 = new Bits128(5);
        bits128.setByte(0, (byte) -1);
        bits128.setByte(1, (byte) 1);
        bits128.setByte(2, (byte) 0);
        bits128.setByte(3, (byte) 0);
        bits128.setByte(4, (byte) 1);
        gatewayCommand.payload = bits128;
        enqueue(gatewayCommand);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void setHue(float hue, Cell cell) {
        GatewayCommand gatewayCommand = new GatewayCommand();
        if (cell != null) {
            gatewayCommand.type = CommandType.CommandTypeGroupWhite;
            gatewayCommand.trigger = cell.groupId;
        } else {
            gatewayCommand.type = CommandType.CommandTypeAllUnitsWhite;
        }
        gatewayCommand.divisor = nextSequence();
        gatewayCommand.setPayloadByte(Math.round(hue * 255.0f));
        enqueue(gatewayCommand);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void setLevel(float level, Cell cell) {
        GatewayCommand gatewayCommand = new GatewayCommand();
        // The type is the same with or without a cell; only trigger depends on it.
        gatewayCommand.type = CommandType.CommandTypeWhiteColorBalance;
        if (cell != null) {
            gatewayCommand.trigger = cell.groupId;
        }
        gatewayCommand.divisor = nextSequence();
        gatewayCommand.setPayloadByte(Math.round(level * 255.0f));
        enqueue(gatewayCommand);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void setPosition(float level, float min, float max, Unit unit) {
        // Both bounds go through UiUtils.clamp, and if min exceeds max it is lowered to max, so
        // the min byte never comes from a value above max; level itself is not clamped.
        float clamp = UiUtils.clamp(min);
        float clamp2 = UiUtils.clamp(max);
        if (clamp > clamp2) {
            clamp = clamp2;
        }
        GatewayCommand gatewayCommand = new GatewayCommand();
        gatewayCommand.type = CommandType.CommandTypeSetPhysicalLevel;
        gatewayCommand.trigger = unit.deviceId;
        gatewayCommand.divisor = nextSequence();
        Bits128 bits128 = new Bits128(3);
        bits128.setByte(0, (byte) Math.round(level * 255.0f));
        bits128.setByte(1, (byte) Math.round(clamp * 255.0f));
        bits128.setByte(2, (byte) Math.round(clamp2 * 255.0f));
        gatewayCommand.payload = bits128;
        enqueue(gatewayCommand);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void setSaturation(float saturation, Cell cell) {
        GatewayCommand gatewayCommand = new GatewayCommand();
        if (cell != null) {
            gatewayCommand.type = CommandType.CommandTypeGroupVertical;
            gatewayCommand.trigger = cell.groupId;
        } else {
            gatewayCommand.type = CommandType.CommandTypeAllUnitsVertical;
        }
        gatewayCommand.divisor = nextSequence();
        gatewayCommand.setPayloadByte(Math.round(saturation * 255.0f));
        enqueue(gatewayCommand);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void setScene(int i, Cell cell) {
        // Caps i at 12750 so that i / 50 is at most 255 and fits the payload byte; 4000 gives 80,
        // and 20000 becomes 12750 and gives 255.
        if (i > 12750) {
            i = 12750;
        }
        GatewayCommand gatewayCommand = new GatewayCommand();
        if (cell != null) {
            gatewayCommand.type = CommandType.CommandTypeGroupTemperature;
            gatewayCommand.trigger = cell.groupId;
        } else {
            gatewayCommand.type = CommandType.CommandTypeAllUnitsTemperature;
        }
        gatewayCommand.divisor = nextSequence();
        gatewayCommand.setPayloadByte(i / 50);
        enqueue(gatewayCommand);
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void sendTime() {
        BtDeviceConnection btDeviceConnection = this.device;
        Network2 network2 = btDeviceConnection.network;
        // Forwards to the base sendTime only when the network exists, has settings and is loaded,
        // and the device reports protocol version 1 or higher.
        if (network2 != null && network2.settings != null && btDeviceConnection.protocolVersion >= 1 && network2.isLoaded()) {
            super.sendTime();
        }
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void onOpened() {
        ArrayList<PendingCommand> snapshotInFlight;
        Handler handler;
        // Takes and clears the pending requests under one lock; snapshotInFlight locks the same
        // monitor again, which Java allows.
        synchronized (this.inFlight) {
            snapshotInFlight = snapshotInFlight();
            this.inFlight.clear();
        }
        BluetoothConnector bluetoothConnector = this.connector;
        if (bluetoothConnector != null) {
            handler = bluetoothConnector.backgroundHandler;
        } else {
            handler = null;
        }
        // The cleared requests are answered with null data on the connector's background handler;
        // without a handler they get no callback.
        if (handler != null && !snapshotInFlight.isEmpty()) {
            handler.post(new DeliverRunnable(snapshotInFlight, 0));
        }
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void onFlush() {
        Network2 network2;
        BtDeviceConnection btDeviceConnection = this.device;
        if (btDeviceConnection != null) {
            network2 = btDeviceConnection.network;
        } else {
            network2 = null;
        }
        // Does nothing without a device or network, and acts only while the network status is
        // loaded.
        if (network2 == null) {
            return;
        }
        if (network2.status == NetworkStatus.NetworkStatusLoaded) {
            // After a stop, the time is sent once and the flag cleared, so later flushes skip it.
            if (this.stopped) {
                sendTime();
                this.stopped = false;
            }
            // Only when the network has RoleManager: the configuration is synchronized while
            // holding its entries lock, and a conflictState of 3 sets connectionPhase to 8.
            if (network2.hasRole(KeyRole.RoleManager)) {
                NetworkConfiguration networkConfiguration = this.configuration;
                if (networkConfiguration != null) {
                    synchronized (networkConfiguration.entries) {
                        networkConfiguration.synchronize();
                    }
                    if (networkConfiguration.conflictState == 3) {
                        this.connectionPhase = 8;
                    }
                }
            }
        }
    }

    @Override // app.bluetooth.gatt.BaseGateway
    public final void writeOutgoing(VarIntDataInput varIntDataInput) throws IOException {
        int readUnsignedByte;
        // Stamps timings[8] with the arrival time and logs the timings before parsing; empty input
        // stops here.
        this.device.timings[8] = System.currentTimeMillis();
        this.device.logConnectionTimings();
        if (varIntDataInput.getCount() < 1) {
            return;
        }
        // The first byte picks the format: 0 hands the rest to the configuration, 255 marks a text
        // log line, and anything else starts a run of records.
        int peekUnsignedByte = varIntDataInput.peekUnsignedByte() & 255;
        if (peekUnsignedByte == 0) {
            // The marker byte is consumed and the same input object is queued in pendingNotifies;
            // with no configuration the input is left unread and dropped.
            NetworkConfiguration networkConfiguration = this.configuration;
            if (networkConfiguration != null) {
                varIntDataInput.readByte();
                synchronized (networkConfiguration.pendingNotifies) {
                    networkConfiguration.pendingNotifies.add(varIntDataInput);
                }
                return;
            }
            return;
        }
        if (peekUnsignedByte == 255) {
            varIntDataInput.readByte();
            // Everything after the marker is decoded as UTF-8 and logged.
            byte[] bArr = new byte[varIntDataInput.available()];
            varIntDataInput.readFully(bArr);
            DeviceLog.info("BTLOG: " + new String(bArr, StandardCharsets.UTF_8));
            return;
        }
        Network2 network22 = this.device.network;
        while (true) {
            boolean z7 = true;
            // Each record needs at least 3 bytes: a unit id, a header whose low four bits give the
            // data length, and data; parsing stops once fewer remain.
            if (varIntDataInput.available() < 3) {
                return;
            }
            int readByte = varIntDataInput.readByte() & 255;
            byte readByte2 = varIntDataInput.readByte();
            int i7 = readByte2 & 15;
            // 240 marks a response to a pending request: unit id, sequence, then data
            if (readByte == 240) {
                int readByte3 = varIntDataInput.readByte() & 255;
                int readByte4 = varIntDataInput.readByte() & 255;
                // The unit id and sequence count toward the length, so the data is i7 - 2 bytes: a
                // header length of 5 leaves 3 data bytes.
                Bits128 readFrom = Bits128.readFrom(varIntDataInput, i7 - 2);
                ArrayList<PendingCommand> snapshotInFlight = snapshotInFlight();
                for (int i8 = 0; i8 < snapshotInFlight.size(); i8++) {
                    PendingCommand pendingCommand2 = snapshotInFlight.get(i8);
                    Unit unit = pendingCommand2.device;
                    // A request matches when it has no unit or its unit id equals the reply's, and
                    // its attempts equals the sequence. Every match is answered, with the unit
                    // looked up in the request's own network, and removed.
                    if ((unit == null || unit.deviceId == readByte3) && pendingCommand2.attempts == readByte4) {
                        ResponseCallback responseCallback = pendingCommand2.callback;
                        if (responseCallback != null) {
                            responseCallback.onResult(pendingCommand2.network.findUnitById(readByte3), pendingCommand2.type, readFrom.toBytes());
                            pendingCommand2.callback = null;
                        }
                        synchronized (this.inFlight) {
                            this.inFlight.remove(pendingCommand2);
                        }
                    }
                }
            } else {
                // Header bits: 32 adds a last-on level byte, 64 adds a scene id byte (the same bit
                // acceptsCommand writes), 128 is passed on as z7, and 16 selects 14 instead of 0
                // for setStateFromAir.
                if ((readByte2 & 32) != 0) {
                    readUnsignedByte = varIntDataInput.readByte() & 255;
                } else {
                    readUnsignedByte = 0;
                }
                int i9 = (readByte2 & 64) != 0 ? varIntDataInput.readByte() & 255 : 0;
                Bits128 readFrom2 = Bits128.readFrom(varIntDataInput, i7);
                Unit unit2;
                if (network22 != null) {
                    unit2 = network22.findUnitById(readByte);
                } else {
                    unit2 = null;
                }
                if ((readByte2 & 128) == 0) {
                    z7 = false;
                }
                if (unit2 != null) {
                    int i10 = readByte2 & 16;
                    unit2.setStateFromAir(readFrom2, i9, z7, true, i10 != 0 ? 14 : 0, 256);
                    // The last-on byte is scaled to 0..1, so 255 gives 1.0; without bit 32 the
                    // level passed is 0.
                    unit2.setLastOnLevel(readUnsignedByte / 255.0f);
                } else if (!z7) {
                    postAfterDelay(readByte, 10000, true);
                }
            }
        }
    }
}
