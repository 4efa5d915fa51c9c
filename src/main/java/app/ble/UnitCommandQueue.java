/*
 * Turns device and lighting operations into Command objects, keeps them in a shared queue and
 * sends them over a Bluetooth connection in packed packets. Each operation builds a command with
 * createCommand, then enqueue splits multi-unit commands into bitmask groups, and addToQueue gives
 * each command an 8-bit request id, drops superseded non-exclusive commands and, when asked, calls
 * scheduleUpdate. onCharacteristic writes every unsent command into type-7 packets. Commands
 * without a callback leave the queue at that point; the rest wait until onEvent matches a response
 * by request id or onPoll finds them done. The queue is shared by these paths and is only read or
 * changed under its own lock or through copyQueue snapshots.
 */
package app.ble;





import model.Network2;
import app.model.Scene;
import app.bluetooth.gatt.DeviceAction;
import app.bluetooth.gatt.DataWriter;
import app.actions.ActionDispatcher;
import app.actions.TaggedDispatcher;
import app.bluetooth.commands.CharacteristicCallback;
import app.bluetooth.commands.DeliverRunnable;
import app.bluetooth.commands.NetworkConfiguration;
import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.ConfigSyncRequest;
import app.bluetooth.gatt.ResultHandler;
import types.ControlTypes;
import app.device.CompositeController;
import app.device.PendingChange;
import errors.ErrorLog;
import app.foreign.BackendGateway;
import app.log.BigEndianDataOutputStream;
import app.log.DeviceLog;
import app.log.VarIntDataInput;
import app.model.Bits128;
import app.model.Cell;
import app.model.KeyRole;
import app.model.Parameter;
import app.model.SensorControl;
import app.model.TemperatureControl;
import app.model.Unit;
import sorting.CommandComparator;

import android.bluetooth.BluetoothGattCharacteristic;
import android.graphics.Color;
import android.os.Handler;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;
import veldenia.ambi.util.UiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class UnitCommandQueue extends BaseGateway {
    /**
     * Raw list of Command objects, locked on itself. Readers iterate a copyQueue snapshot instead,
     * so they can call removeFromQueue while iterating without a concurrent modification error.
     */
    public final ArrayList queue = new ArrayList<>();
    /**
     * The last request id handed out by addToQueue. It counts 1..255 and wraps back to 1, so after
     * the first command it is never 0.
     */
    public int sequence = 0;

    public UnitCommandQueue(BluetoothConnector container, BtDeviceConnection device) {
        super(container, device);
    }

    /**
     * arg is passed to addUnit as given; callers pass a Cell, Scene, Unit, the network, a list of
     * units or null.
     */
    public static Command createCommand(FunctionCode function, Object arg) {
        Command command = new Command();
        command.function = function;
        command.addUnit(arg);
        return command;
    }

	@Override
	public final void setWhiteColorBalance(float level, Cell cell) {
		// The level is assumed to be 0..1 and becomes one byte, e.g. 0.5 gives Math.round(127.5) =
		// 128.
		Command command = createCommand(FunctionCode.FunctionSetWhiteColorBalance, cell);
		command.addByte(Math.round(level * 255));
		enqueue(command, true);
    }

    @Override
    public final ArrayList drainPending() {
        // Merges pending changes whose state bits match into one SetState command per group. Each
        // change that is not yet marked is marked and starts a group. Later changes with the same
        // readOnlyLength join the group when their values match once both are shifted right by
        // that length. Joined changes are marked, so the outer loop skips them. A change with null
        // values or a null unit is marked but sends nothing.
        ArrayList pendingChanges = super.drainPending();
        Iterator iterator = pendingChanges.iterator();
        while (iterator.hasNext()) {
            PendingChange pendingChange = (PendingChange) iterator.next();
            if (!pendingChange.changed) {
                pendingChange.changed = true;

                Bits128 bits128 = pendingChange.values;
                if (bits128 == null) {
                    continue;
                }

                Unit unit = pendingChange.unit;
                if (unit == null) {
                    continue;
                }

                // The low readOnlyLength bits are cleared on a copy, so the pending change's own
                // values stay untouched. Example: with length 2, values 0b1101 are sent as 0b1100.
                int bitShift = unit.mode.readOnlyLength;
                if (bitShift != 0) {
                    bits128 = bits128.copy();
                    bits128.setBits(0, bitShift, 0L);
                }

                ArrayList filteredUnits = new ArrayList();
                filteredUnits.add(unit);

                // search for other changes that match this state
                for (PendingChange pendingChange2 : (ArrayList<PendingChange>) pendingChanges) {
                    if (pendingChange == pendingChange2 || pendingChange2.changed) {
                        continue;
                    }

                    Bits128 bits128_2 = pendingChange2.values;
                    if (bits128_2 == null) {
                        continue;
                    }

                    Unit unit2 = pendingChange2.unit;
                    // Only units with the same readOnlyLength are compared. Example: with shift 2,
                    // 0b1101 and 0b1110 both become 0b11 and are grouped.
                    if (unit2 != null && unit != unit2 && bitShift == unit2.mode.readOnlyLength) {
                        Bits128 bits128_3 = bits128_2.copy();
                        Bits128.shiftRight(bitShift, bits128_3.words);
                        Bits128 bits128_4 = bits128.copy();
                        Bits128.shiftRight(bitShift, bits128_4.words);
                        if (bits128_3.equals(bits128_4)) {
                            filteredUnits.add(unit2);
                            pendingChange2.changed = true;
                        }
                    }
                }

                Command command = createCommand(FunctionCode.FunctionSetState, filteredUnits);
                command.payload = bits128.toBytes();
                enqueue(command, false);
            }
        }
        // The list from the superclass is handed back empty, after every change in it was turned
        // into commands or skipped.
        pendingChanges.clear();
        return pendingChanges;
    }

    @Override
    public final void onUpdate(ResultHandler handler) {
        // The handler becomes the completion of a config sync request, and the request is queued
        // on the device connection with its timestamp field set to 15000.
        DeviceAction syncRequest = new ConfigSyncRequest(this, this.device);
        syncRequest.completion = handler;
        syncRequest.timestamp = 15000L;
        this.device.enqueueOperation(syncRequest);
    }

    @Override
    public final void onOpened() {
        ArrayList queueCopy;
        // The snapshot and the clear happen under one lock, so no command added in between can be
        // lost or delivered twice.
        synchronized (this.queue) {
            queueCopy = copyQueue();
            this.queue.clear();
        }
        Handler handler = this.connector != null ? this.connector.backgroundHandler : null;
        // The copied commands go to a DeliverRunnable on the background handler. With no
        // connector, no handler or an empty copy, nothing is posted, and the commands are already
        // gone from the queue.
        if (handler != null && !queueCopy.isEmpty()) {
            Runnable deliverRunnable = new DeliverRunnable(queueCopy, 1);
            handler.post(deliverRunnable);
        }
    }

    @Override
    public final void onPoll() {
        // The snapshot lets finished commands be removed under the lock while iterating.
        Iterator iterator = this.copyQueue().iterator();
        while (iterator.hasNext()) {
            Command command = (Command) iterator.next();
            if (command.isDone()) {
                synchronized (this.queue) {
                    this.queue.remove(command);
                }
            }
        }
    }

	@Override
	public final void onState(int state) {
		// The network-wide command carries the state byte. exclusive keeps addToQueue from
		// replacing it, or being replaced by, another command with the same function and opcode.
		Command command = createCommand(FunctionCode.FunctionDeleteNode, network);
		command.exclusive = true;
		command.addByte(state);
		enqueue(command, true);
    }

    @Override
    public final void onCharacteristic(BluetoothGattCharacteristic characteristic, DataWriter packetWriter, boolean isConfirm, long lastPostTime) {
        // Only commands not yet marked sent are collected, so a command waiting for its response
        // is never written again. If nothing is unsent, no packet is created.
        ArrayList commandsToSend = new ArrayList();
        Iterator queueIterator = this.copyQueue().iterator();

        while (queueIterator.hasNext()) {
            Command command = (Command) queueIterator.next();
            if (!command.sent) {
                commandsToSend.add(command);
            }
        }

        if (commandsToSend.isEmpty()) {
            return;
        }

        DataWriter writer = this.newPacket(7, false);
        boolean hasPendingCommand = false;
        Iterator sendIterator = commandsToSend.iterator();

        while (sendIterator.hasNext()) {
            Command command = (Command) sendIterator.next();

            DeviceLog.info("BT: INVOKE");
            this.logCommand(command);

            // the packet is full: send it and continue in a new one
            if (!command.writeTo(writer)) {
                this.device.sendSignedPacket(writer, characteristic);
                this.lastPostTime = lastPostTime;
                writer = this.newPacket(7, false);
                command.writeTo(writer);
            }

            command.sent = true;
            // A command without a callback expects no match in onEvent, so it leaves the queue as
            // soon as it is written. Commands with a callback stay until a response or onPoll
            // removes them.
            if (command.callback == null) {
                this.removeFromQueue(command);
            }

            hasPendingCommand = true;
        }

        // The packet still open after the loop holds the last commands and is sent here. Because
        // the list is known to be non-empty, this branch is always taken.
        if (hasPendingCommand) {
            this.device.sendSignedPacket(writer, characteristic);
            this.lastPostTime = lastPostTime;
        }
    }

	@Override
	public final void onEvent(VarIntDataInput dataInput) {
        while (true) {
            Command command = new Command();
            if (dataInput.getAvailable() < 9) {
                break;
            }
            byte[] payload1 = null;

            try {
                int command_field = dataInput.readUnsignedShort();
                command.expectsResponse = (command_field & 0x40) != 0;
                command.exclusive = (command_field & 0x80) != 0;
                command.urgent = (command_field & 0x100) != 0;
                command.ackRequired = (command_field & 0x400) != 0;
                command.function = FunctionCode.fromCode(dataInput.readByte() & 0xff);
                command.requestId = dataInput.readUnsignedShort();
                command.opcode = dataInput.readUnsignedShort();
                command.retries = (command_field >> 11) & 0x0F;
                command.age = dataInput.readUnsignedShort();

                if ((command_field & 0x200) != 0) {
                    command.extraByte = dataInput.readByte() & 0xff;
                }

                command.payload = dataInput.readBytes(command_field & 0x3F);
            } catch (IOException e) {
                DeviceLog.error(command + " importFrom: " + e, e);
                break;
            }
            logCommand(command);

            FunctionCode command_func = command.function;
            // The high byte of the request id selects the unit. For a response, the matching
            // request's low-byte id is carried in extraByte.
            int command_node = command.requestId >> 8;
            payload1 = command.encode();
            // Each queued command with a callback whose low request-id byte equals the response's
            // extraByte gets the response bytes through a fresh reader and is removed. If the unit
            // is not found, the response is dropped and the waiting command stays queued.
            // Responses never reach the event handling below.
            if (command_func == FunctionCode.FunctionResponse) {
                Network2 network = this.network;
                Unit node = null;
                if (network != null) {
                    node = network.findUnitById(command_node);
                }
                if (node != null) {
                    Iterator queueIterator = this.copyQueue().iterator();
                    while (queueIterator.hasNext()) {
                        Command queueCommand = (Command) queueIterator.next();
                        int extraByte = command.extraByte;
                        Command2 callback = queueCommand.callback;
                        if (callback != null && (queueCommand.requestId & 0xFF) == extraByte) {
                            callback.onResult(node, queueCommand, new VarIntDataInput(payload1));
                            this.removeFromQueue(queueCommand);
                        }
                    }
                }
                continue;
            }

            // handle event
            int param = command.opcode & 0xff;
            int unit = command.opcode >> 8;
            int func_code = command_func.ordinal();

            if (param == 6) {
                // Switch events use ordinals 0x1d..0x24, which are eight switches. Example: first
                // byte 0x9A gives on = 1, P = 3 (bits 3..6), S = 2 (bits 0..2). Masking after the
                // shift makes the sign of the byte irrelevant.
                if (payload1.length < 3 || func_code < 0x1d || func_code > 0x24) continue;
                boolean on = (payload1[0] & 128) != 0;
                int param2 = (payload1[0] >> 3) & 0x0F;
                int slot = payload1[0] & 0x07;

                DeviceLog.info(String.format(Locale.US, "Unit %s Switch event: #%s (P%s S%s) = %s",
                        unit, (func_code - 0x1d), param2, slot, (on ? 1 : 0)));

            } else if (param == 0x12) {
                // Input events use ordinals 0x40..0x47. The optional value is little-endian, e.g.
                // bytes 0x34, 0x12 give 0x1234 = 4660.
                if (payload1.length < 2 || func_code < 0x40 || func_code > 0x47) continue;
                int vendor = payload1[0] & 0xff;
                int input = payload1[1] & 7;
                int value = 0;
                if (payload1.length >= 4) {
                    value = (payload1[2] & 0xff) + 0x100 * (payload1[3] & 0xff);
                }

                DeviceLog.info(String.format(Locale.US, "Unit @%d Input event: #%d (%d) = %d, e=x%02x",
                        unit, func_code - 0x40, input, value, vendor));

            } else if (param == 0xd) {
                String hexPayload = UiUtils.toHex(payload1);
                ErrorLog.appendAndLog(new StringBuilder("NETWORK TRACE: event #").append(command_func.getCode())
                        .append(" (").append(command_func).append(") "), hexPayload);

                // Only unit 0 with ordinal 82 and third byte 0xda is forwarded. Its signed second
                // byte is recorded as the value and its unsigned first byte as the event, and the
                // map is sent to network listeners with code 44.
                if (payload1.length >= 4) {
                    if (unit == 0 && func_code == 82 && (0xff& payload1[2])== 0xda) {
                        int rssi = payload1[1];
                        int rtl = payload1[0] & 0xff;
                        HashMap map = new HashMap<>();
                        map.put("event", rtl);
                        map.put("data", hexPayload);
                        ErrorLog.record(command_node, map, "unit", rssi, "value");
                        this.network.dispatchToListeners(44, map);
                    }

                }
            }
        }
	}

	@Override
	public final void identifyInput(TaggedDispatcher dispatcher) {
		// No unit is attached. There are 10 retries, a 10 s timeout and a payload byte of 10, and
		// the result goes to a TaggedDispatcher with tag 14. Because a callback is set, addToQueue
		// marks the command as expecting a response.
		Command command = createCommand(FunctionCode.FunctionIdentifyInput, null);
		command.setTimeout(10000L);
		command.addByte(10);
		command.retries = 10;
		command.callback = new TaggedDispatcher(this, 14, dispatcher);
		enqueue(command, true);
    }

    @Override
    public final void onFlush() {
        KeyRole requiredRole = device.getRequiredRole();
        if (requiredRole.includes(KeyRole.RoleUser)) {
            if (stopped) {
                sendTime();
                stopped = false;
            }
            if (requiredRole.includes(KeyRole.RoleManager) && this.configuration != null) {
                NetworkConfiguration config = this.configuration;
                synchronized (config.entries) {
                    config.synchronize();
                }
                if (config.conflictState == 3) {
                    connectionPhase = 8;
                }
            }
        }
    }

    @Override
    public final void onStart2() {
        KeyRole role = this.device.getRequiredRole();
        if (role.includes(KeyRole.RoleUser)) {
            this.sendTime();
            this.connectionPhase = 6;
            if (role.includes(KeyRole.RoleManager) && this.configuration != null) {
                this.configuration.closeSession();
            }
            return;
        }
        this.connectionPhase = 2;
    }

    @Override
    public final void onEnabled(boolean enabled) {
        if (enabled) {
            this.sendTime();
            this.connectionPhase = 6;
            if (this.configuration != null) {
                this.configuration.closeSession();
            }
        }
    }

    @Override
    public final void writeOutgoing(VarIntDataInput dataInput) throws IOException {
        this.device.timings[8] = System.currentTimeMillis();
        this.device.logConnectionTimings();
        if (dataInput.getCount() < 1) {
            return;
        }
        while (dataInput.available() >= 4) {
            int unitId = dataInput.readByte() & 0xff;
            int authFlags = dataInput.readByte() & 0xff;
            int modeChannel = dataInput.readByte();
            // The record's data length is 1 plus the high nibble of the third byte, so 1..16
            // bytes. Flag bits: 4 adds a level byte, 8 an off-time byte and 16 an on-time byte;
            // bits 6..7 count 0..3 trailing bytes that are skipped. Example: flags 0x1D with third
            // byte 0x32 reads level, off-time and on-time bytes, then 4 data bytes, with
            // transition delay 2.
            int dataLen = 1 + (modeChannel >> 4 & 0xf);
            int currentLevel = 0;
            if ((authFlags & 4) != 0) {
                currentLevel = dataInput.readByte() & 0xff;
            }
            int offTime = 0;
            if ((authFlags & 8) != 0) {
                offTime = dataInput.readByte() & 0xff;
            }
            // Without the on-time flag, 255 is used, so the last-on level becomes 1.0.
            int onTime = 255;
            if ((authFlags & 16) != 0) {
                onTime = dataInput.readByte() & 0xff;
            }
            Bits128 bits128 = Bits128.readFrom(dataInput, dataLen);
            for (int i = 0; i < (authFlags >> 6 & 3); i++) {
                dataInput.readByte();
            }

            Network2 network = this.device.network;
            Unit unit = null;
            if (network != null) {
                unit = network.findUnitById(unitId);
            }
            boolean hadError = (authFlags & 2) != 0;
            if (unit != null) {
                boolean isValid = (authFlags & 1) != 0;
                int transitionDelay = modeChannel & 15;
                unit.setStateFromAir(bits128, offTime, hadError, isValid, transitionDelay, currentLevel);
                unit.setLastOnLevel(onTime / 255.0f);
                continue;
            }
            // For an unknown unit, the id is passed to postAfterDelay with 10000 unless the
            // record's error bit (2) is set.
            if (!hadError) {
                postAfterDelay(unitId, 10000, true);
            }
        }
    }

    @Override
    public final void onReset() {
        Command command = createCommand(FunctionCode.FunctionResetNetwork, network);
        enqueue(command, true);
    }

    @Override
    public final void sendTime() {
        // Sends nothing without a network or without a role that includes user. onFlush, onStart2
        // and onEnabled rely on this guard.
        if (this.device.network != null && this.device.getRequiredRole().includes(KeyRole.RoleUser)) {
            super.sendTime();
        }
    }

    @Override
    public final void onNotify(int targetType, Unit node) {
        // The payload is the encoded control type followed by the byte 15.
        byte[] payload = { (byte) ControlTypes.encodeType(targetType), (byte) 15 };
        Command command = createCommand(FunctionCode.FunctionStartCalibration, node);
        command.payload = payload;
        enqueue(command, true);
    }

    /**
     * unit must be non-null, because its deviceId is read for the DaliCommand callback. The
     * command is exclusive, with 9 retries and a 15 s timeout.
     */
    public final void executeDali(byte[] commandPayload, Unit unit, ActionDispatcher dispatcher, int payloadByte) {
        Command command = createCommand(FunctionCode.FunctionExecuteDALI, unit);
        command.exclusive = true;
        command.payload = commandPayload;
        command.setTimeout(15000L);
        command.retries = 9;
        int deviceId = unit.deviceId;
        command.callback = new DaliCommand(this, deviceId, unit, dispatcher, payloadByte);
        enqueue(command, true);
    }

    /**
     * The snapshot is taken under the lock. Callers iterate it freely and remove entries from the
     * real queue through removeFromQueue.
     */
    public final ArrayList copyQueue() {
        ArrayList arrayList;
        synchronized (queue) {
            arrayList = new ArrayList(queue);
        }
        return arrayList;
    }

    @Override
    public final void onTrigger(Unit unit, int inputIndex, boolean pressed) {
        FunctionCode functionCode = null;
        // Only indices 0..7 map to a function, and a null table entry also sends nothing. Pressed
        // sends 255 and released sends 0.
        if (inputIndex >= 0 && inputIndex < 8) {
            functionCode = FunctionCode.elementFunctions[inputIndex];
        }
        if (functionCode == null) {
            return;
        }
        Command command = createCommand(functionCode, unit);
        command.addByte(pressed ? 255 : 0);
        enqueue(command, true);
    }

    /**
     * A null unit list goes straight to addToQueue. An empty list queues nothing. More than one
     * unit never queues the original command; only the groups built by enqueueBitmask are queued.
     */
    public final void enqueue(Command command, boolean bool) {
        List units = command.units;
        if (units == null) {
            addToQueue(command, bool);
            return;
        }

        int unitsSize = units.size();
        int start = 0;
        if (unitsSize > 1) {
            // Grouping relies on this sorted order: each group starts at its first unit's deviceId
            // and measures later ids as offsets from it.
            Collections.sort(units, new CommandComparator(3));
            // The bits left in a 32-byte budget after the encoded bytes and one origin byte.
            // Example: 3 encoded bytes give (32 - 4) * 8 = 224 ids per group.
            int maxShift = (32 - (command.encode().length + 1)) * 8;

            // split the units into groups whose device ids fit into one bitmask
            int first = ((Unit) units.get(0)).deviceId;
            Iterator iterator = units.iterator();
            int previous = first;
            int end = -1;

            while (iterator.hasNext()) {
                Unit unit = (Unit) iterator.next();
                int next = end + 1;
                int last = unit.deviceId;

                // A unit whose offset reaches maxShift closes the group [start, end] and starts a
                // new one. Example: with 224, ids 5, 100 and 240 give groups {5, 100} and {240},
                // because 240 - 5 = 235.
                if (last - first >= maxShift) {
                    this.enqueueBitmask(units, start, end, first, previous, bool, command);
                    start = next;
                    first = last;
                }
                end = next;
                previous = last;
            }
            this.enqueueBitmask(units, start, end, first, previous, bool, command);
        } else if (units.size() == 1) {
            // A single-unit command keeps its own exclusive flag, so only a non-exclusive one is
            // replaced in addToQueue by a later command with the same function and opcode.
            command.addUnit(units.get(0));
            this.addToQueue(command, bool);
        }
    }

    @Override
    public final void onClear() {
        Command command = createCommand(FunctionCode.FunctionActivateTimers, network);
        enqueue(command, true);
    }

    public final void addToQueue(Command command, boolean flag) {
        // A command with a callback gets a 6 s timeout if it has none, and is marked as expecting
        // a response, so onEvent can route the reply to it.
        if (command.callback != null) {
            if (command.timeout == 0) {
                command.setTimeout(6000L);
            }
            command.expectsResponse = true;
        }

        // pick the next sequence number that no queued command uses
        synchronized (queue) {
            // Tries at most 256 ids, skipping any low byte already used by a queued command, so
            // responses match one request. If all 255 are taken, the loop ends and requestId keeps
            // its prior value.
            for (int i = 0; i < 256; i++) {
                sequence++;
                if (sequence > 255) {
                    sequence = 1;
                }
                boolean isDuplicate = false;
                for (Command other : (ArrayList<Command>) queue) {
                    if ((other.requestId & 0xff) == sequence) {
                        isDuplicate = true;
                        break;
                    }
                }
                if (!isDuplicate) {
                    command.requestId = sequence & 0xff;
                    break;
                }
            }
        }

        synchronized (queue) {
            // A non-exclusive command replaces queued non-exclusive commands with the same
            // function and opcode, including ones already sent, so only the latest value remains.
            // Exclusive commands, such as every bitmask group, are never replaced.
            if (!command.exclusive) {
                for (Command other : (ArrayList<Command>) copyQueue()) {
                    if (other != null && !command.exclusive && !other.exclusive) {
                        if (command.function == other.function && command.opcode == other.opcode) {
                            removeFromQueue(other);
                        }
                    }
                }
            }

            synchronized (queue) {
                queue.add(command);
            }
        }

        // Only a true flag calls scheduleUpdate. With false, as in drainPending, the command waits
        // for the next send.
        if (flag) {
            scheduleUpdate();
        }
    }

    @Override
    public final void onAttach(Unit unit) {
        Command command = createCommand(FunctionCode.FunctionClearOverheat, unit);
        enqueue(command, true);
    }

    /**
     * Copies the flags, callback and payload of command for units[start..end]. The copy is
     * exclusive, so later commands never replace it. A range with end < start queues nothing.
     */
    public final void enqueueBitmask(List units, int start, int end, int originDeviceId, int endDeviceId, boolean flag, Command command) {
        if (end < start) {
            return;
        }
        Command newCommand = new Command();
        newCommand.ackRequired = command.ackRequired;
        newCommand.expectsResponse = command.expectsResponse;
        newCommand.urgent = command.urgent;
        newCommand.requestId = command.requestId;
        newCommand.extraByte = command.extraByte;
        newCommand.opcode = command.opcode;
        newCommand.function = command.function;
        newCommand.payload = command.payload;
        newCommand.retries = command.retries;
        newCommand.callback = command.callback;
        newCommand.exclusive = true;

        if (start == end) {
            Unit node = (Unit) units.get(start);
            newCommand.addUnit(node);
        } else {
            // Builds a bitmask one bit per id from origin to end. Example: origin 5 and end 20
            // give (8 + 15) / 8 = 2 bytes, and unit 17 sets bit 4 of the second mask byte. Because
            // each group's span stays below maxShift, the total payload is at most 32 bytes.
            int bitmaskSize = (8 + (endDeviceId - originDeviceId)) / 8;
            byte[] oldPayload = command.encode();
            int oldLength = oldPayload.length;
            byte[] newPayload = new byte[oldLength + 1 + bitmaskSize];

            if (oldLength > 0) {
                System.arraycopy(command.encode(), 0, newPayload, 0, oldLength);
            }
            newPayload[oldLength] = (byte) originDeviceId;

            for (int i = start; i <= end; i++) {
                Unit node = (Unit) units.get(i);
                int deviceId = node.deviceId;
                int offset = deviceId - originDeviceId;
                int index = (offset / 8) + oldLength + 1;
                newPayload[index] = (byte) (newPayload[index] | (1 << (offset % 8)));
            }

            newCommand.payload = newPayload;
            // The opcode high byte records where the origin byte starts, and 0xb marks the bitmask
            // form.
            newCommand.opcode = oldLength << 8 | 0xb;
        }
        enqueue(newCommand, flag);
    }

    /**
     * Builds one log line per command, with separate layouts for responses and requests; a null
     * function is shown as unsupported. The line goes to the network controller's remote
     * controller when there is one, otherwise to the device log.
     */
    public final void logCommand(Command command) {
        String logMessage;
        if (command == null) {
            return;
        }

        byte[] payload = command.encode();
        String hexPayload = UiUtils.toHex(payload);

        FunctionCode function = command.function;
        if (function == null) {
            function = FunctionCode.FunctionUnsupported;
        }

        if (function == FunctionCode.FunctionResponse
                || function == FunctionCode.FunctionResponseTrace) {

            logMessage = String.format(Locale.US,
                    "INV op:             %s %2X @ %4X  << %4X resp:%3X U:%d R:%d age:%3d LT:%2d len:%-2d #[ %s ]",
                    function == FunctionCode.FunctionResponse ? "<<   " : "(rsp)",
                    command.extraByte, command.opcode, command.requestId, command.requestId & 0xff,
                    command.exclusive ? 1 : 0, command.expectsResponse ? 1 : 0,
                    command.age, command.retries, payload.length, hexPayload);
        } else {
            logMessage = String.format(Locale.US,
                    "INV op: %2X %s  # %2X   %4X --> %4X    h:%3X U:%d R:%d age:%3d LT:%2d len:%-2d #[ %s ]",
                    function.getCode(), function.toString(),
                    command.requestId & 0xff, command.requestId, command.opcode,
                    command.extraByte, command.exclusive ? 1 : 0, command.expectsResponse ? 1 : 0,
                    command.age, command.retries, payload.length, hexPayload);
        }

        BackendGateway controller = null;
        BtDeviceConnection bluetoothDevice = this.device;
        if (bluetoothDevice != null) {
            Network2 network = bluetoothDevice.network;
            if (network != null) {
                CompositeController composite = network.controller;
                if (composite != null) {
                    controller = composite.remoteController;
                }
            }
        }
        if (controller != null) {
            controller.sendLog(logMessage);
        } else {
            DeviceLog.info(logMessage);
        }
    }

    public final void requestParameter(Unit unit, Command2 callback) {
        // Built without createCommand, so no unit is attached. The unit is identified only by the
        // opcode high byte. The command has a fixed 8-byte payload, 6 retries and a 15 s timeout,
        // and is exclusive.
        Command command = new Command();
        command.function = FunctionCode.FunctionGetParameter;
        command.opcode = (unit.deviceId << 8) | 1;
        command.retries = 6;
        command.exclusive = true;
        command.expectsResponse = true;
        byte[] payloadBytes = new byte[8];
        payloadBytes[0] = -1;
        payloadBytes[1] = 18;
        payloadBytes[2] = 1;
        payloadBytes[3] = 94;
        payloadBytes[4] = 0;
        payloadBytes[5] = 0;
        payloadBytes[6] = 0;
        payloadBytes[7] = 0;
        command.payload = payloadBytes;
        command.callback = callback;
        command.setTimeout(15000);
        enqueue(command, true);
    }

	@Override
	public final void onMessage(Parameter parameter, Unit unit) {
		// The parameter tag is the only payload byte. The reply goes to a CharacteristicCallback
		// for that parameter within 10 s.
		Command command = createCommand(FunctionCode.FunctionGetParameter, unit);
		command.exclusive = true;
		command.addByte(parameter.tag);
		command.setTimeout(10000L);
		command.callback = new CharacteristicCallback(parameter);
		enqueue(command, true);
    }

    public final void removeFromQueue(Command command) {
        synchronized (queue) {
            queue.remove(command);
        }
    }

	@Override
	public final void onCommand(SensorControl sensorControl, Unit unit) {
		// No callback is set, so onCharacteristic removes this command from the queue once it is
		// written.
		Command command = createCommand(FunctionCode.FunctionGetSensor, unit);
		command.exclusive = true;
		command.addByte(sensorControl.tag);
		enqueue(command, true);
    }

	@Override
	public final void turnOn(Cell cell) {
		Command command = createCommand(FunctionCode.FunctionSetLevel, cell);
		// Sends the fixed bytes 0xFF, 0x05 as a SetLevel to the cell; reapply sends the same bytes
		// to a single unit.
		command.payload = new byte[] {-1, 5};
		enqueue(command, true);
    }

    @Override
    public final void reapply(Unit unit) {
        Command command = createCommand(FunctionCode.FunctionSetLevel, unit);
        command.payload = new byte[] { -1, 5 };
        enqueue(command, true);
    }

    @Override
    public final void onSelect(Cell node) {
        Command command = createCommand(FunctionCode.FunctionResumeAutomation, node);
        enqueue(command, true);
    }

    @Override
    public final void setFixtureMode(int color, Cell node) {
        // Converts the colour to HSV and drops the brightness. Hue 0..360 is scaled to 0..1023 and
        // saturation to 0..255; e.g. pure green, hue 120, gives 341 and 255. A write failure is
        // logged and nothing is sent.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        byte[] payload = null;
        float hue = hsv[0] / 360.0f;
        float saturation = hsv[1];
        BigEndianDataOutputStream baos = new BigEndianDataOutputStream(3);

        try {
            baos.writeSwappedShort(Math.round(1023.0f * hue));
            baos.writeByte(Math.round(255.0f * saturation));
        } catch (IOException e) {
            DeviceLog.error(this + " setColor " + color + " failed: " + e, e);
            return;
        }
        payload = baos.toByteArray2();

        Command command = createCommand(FunctionCode.FunctionSetColorHS, node);
        command.payload = payload;
        enqueue(command, true);
    }

    @Override
    public final void setColor(float x, float y, Cell node) {
        byte[] payload = null;
        BigEndianDataOutputStream baos = new BigEndianDataOutputStream(4);

        try {
            // Each coordinate is clamped, then scaled to 16 bits, e.g. 0.3127 gives
            // Math.round(20492.79) = 20493. A write failure is logged and nothing is sent.
            baos.writeSwappedShort(Math.round(UiUtils.clamp(x) * 65535.0f));
            baos.writeSwappedShort(Math.round(UiUtils.clamp(y) * 65535.0f));
        } catch (IOException e) {
            DeviceLog.error(this + " setColorXY failed: " + e, e);
            return;
        }
        payload = baos.toByteArray2();

        Command command = createCommand(FunctionCode.FunctionSetColorXY, node);
        command.payload = payload;
        enqueue(command, true);
    }

    @Override
    public final void setDimming(float dimmerValue, Cell node) {
        Command command = createCommand(FunctionCode.FunctionSetLevel, node);
        // The 0..1 value is scaled to one byte, e.g. 0.25 gives Math.round(63.75) = 64.
        command.addByte(Math.round(dimmerValue * 255.0f));
        enqueue(command, true);
    }

	@Override
	public final void setEffectLevel(float level, Scene scene) {
		DeviceLog.info(this + " setLevel " + level + " scene=" + scene);
		// The level is logged, then sent to the whole scene as a single SetLevel byte.
		int n = Math.round(255 * level);
		Command command = createCommand(FunctionCode.FunctionSetLevel, scene);
		command.addByte(n);
		enqueue(command, true);
    }

	@Override
	public final void setPosition(float posX, float posY, float posW, Unit unit) {
		// Y and W are clamped and Y is capped at W, e.g. Y 0.8 with W 0.5 sends 128 for both. X is
		// scaled without clamping.
		posY = UiUtils.clamp(posY);
		posW = UiUtils.clamp(posW);
		if (posY > posW) {
			posY = posW;
		}
		byte[] payload = new byte[] { (byte) Math.round(posX * 255), (byte) Math.round(posY * 255), (byte) Math.round(posW * 255) };
		Command command = UnitCommandQueue.createCommand(FunctionCode.FunctionSetPhysicalLevel, unit);
		command.payload = payload;
		enqueue(command, true);
	}

    @Override
    public final void setScene(int temperature, Cell node) {
        Command command = createCommand(FunctionCode.FunctionSetTemperature, node);
        // The temperature is reduced to one byte by TemperatureControl.encodeTemperature before
        // sending.
        command.addByte(TemperatureControl.encodeTemperature(temperature));
        enqueue(command, true);
    }

    @Override
    public final void onRaw(Parameter parameter, byte[] buffer, Unit unit) {
        Command command = createCommand(FunctionCode.FunctionSetParameter, unit);
        // The payload is the tag followed by at most 31 buffer bytes, so it never exceeds 32
        // bytes; longer buffers are cut off.
        int length = Math.min(buffer.length, 31);
        byte[] payload = new byte[length + 1];
        payload[0] = (byte) parameter.tag;
        System.arraycopy(buffer, 0, payload, 1, length);
        command.payload = payload;
        enqueue(command, true);
    }

    @Override
    public final void setSaturation(float saturation, Cell node) {
        // The 0..1 value is scaled to one byte and sent as FunctionSetVertical.
        Command command = createCommand(FunctionCode.FunctionSetVertical, node);
        command.addByte(Math.round(saturation * 255));
        enqueue(command, true);
    }

    @Override
    public final void setHue(float hue, Cell node) {
        // The 0..1 value is scaled to one byte and sent as FunctionSetWhite.
        Command command = createCommand(FunctionCode.FunctionSetWhite, node);
        command.addByte(Math.round(hue * 255));
        enqueue(command, true);
    }
}
