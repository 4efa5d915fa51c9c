/*
 * Builds and runs a queue of DALI commands for one unit through the network's Bluetooth gateway.
 * queueCommand, readMembank and the query helpers pack byte pairs into PendingCommand packets on
 * pending. They reserve response slots by advancing sequence and return the reserved slots as a
 * Range. enqueue adds placeholder steps whose callbacks run between packets. sendNext walks
 * pending from stepIndex, running placeholders inline and sending at most one real packet per
 * call, and calls complete once the list is used up.
 */
package app.bluetooth.gatt;


import model.Network2;
import app.actions.ActionDispatcher;
import app.actions.TaggedDispatcher;
import app.ble.UnitCommandQueue;
import app.bluetooth.commands.BluetoothCommandQueue;
import app.bluetooth.commands.CommandType;
import app.bluetooth.commands.PendingCommand;
import app.dali.DaliBus;
import app.dali.DaliDevice;
import app.device.CompositeController;
import app.dispatch2.ActionTask;
import app.log.BigEndianDataOutputStream;
import app.log.DeviceLog;
import app.model.FirmwareGrade;
import app.model.KeyRole;
import app.model.Unit;
import app.window.Range;
import veldenia.ambi.pages.CallbackAdapter;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public final class DaliRequest {
    public final Unit unit;

    public String label;
    /**
     * Commands in send order; every access to this list or to stepIndex synchronizes on the list.
     */
    public final ArrayList pending;
    public RequestVerifier callback;

    /**
     * Tag byte that queueCommand puts into each packet; addRaw and readMembank pass their own
     * tags.
     */
    public byte defaultTag;
    /**
     * Index of the next pending command for sendNext. complete moves it to the list size so the
     * walk stops.
     */
    public int stepIndex;
    /**
     * Next free response slot. queueCommand and readMembank advance it by the number of responses
     * they expect, and reset sets it back to 0.
     */
    public int sequence;
    public DaliRequest parent;
    /**
     * Outcome of the last completion; it stays true until complete(false) runs.
     */
    public boolean ready;

    /**
     * Bit flags that sendNext sets when a packet cannot be sent: 32 for a missing or offline unit,
     * 64 for no network or no manager role, 128 for no gateway.
     */
    public int status;
    /**
     * firstBlock and lastFlag are copied into each DataCollector that queueCommand and readMembank
     * create.
     */
    public boolean firstBlock;
    public boolean lastFlag;
    public BigEndianDataOutputStream requestBuffer;
    public BigEndianDataOutputStream responseBuffer;

    public DaliRequest(Unit unit, CallbackAdapter callback) {
        this.unit = unit;
        this.callback = callback;
        this.ready = true;
        this.pending = new ArrayList();
        this.defaultTag = 0;
        this.reset();
    }

    /**
     * Copies count two-byte pairs from offset behind a two-byte header of 41 and tag. count is
     * clamped to the pairs left in data, so 6 bytes with offset 2 and count 5 yield 2 pairs and a
     * 6-byte packet. A negative count leaves only the header. Because data is copied, later
     * changes to it do not touch the packet.
     */
    public static PendingCommand buildPacket(byte[] data, int offset, int count,
                                             byte tag, Unit unit, TaggedDispatcher callback) {
        int maxLen = Math.min(count, (data.length - offset) / 2);
        int size = Math.max(0, maxLen) * 2;
        byte[] request = new byte[size + 2];
        request[0] = 41;
        request[1] = tag;
        System.arraycopy(data, offset, request, 2, size);
        return new PendingCommand(unit, CommandType.CommandTypeExtPacket, request, callback);
    }

    /**
     * Adds a step with no data. sendNext does not send it; when it reaches the step it calls the
     * dispatcher built from this request and cb.
     */
    public void enqueue(RequestVerifier cb) {
        synchronized (this.pending) {
            TaggedDispatcher dispatcher = new TaggedDispatcher(this, 12, cb);
            PendingCommand placeholder = new PendingCommand(this.unit, CommandType.__zeroPlaceHolder, null, dispatcher);
            this.pending.add(placeholder);
            return;
        }
    }

    public void enqueueCallback(RequestVerifier cb) {
        // Wraps cb in an ActionDispatcher before queuing it as a placeholder step.
        this.enqueue(new ActionDispatcher(20, cb));
    }

    public void cancel(String reason) {
        DeviceLog.info("Cancel " + this + " REASON:" + reason);
        this.complete(false);
    }

    /** Ends the request as failed, for reason. */
    public void fail(String reason) {
        cancel(reason);
    }

    /** Queues one command, as queueCommand does. */
    public void send(byte[] command, int offset, int count, int responseOffset, int responseCount) {
        queueCommand(command, offset, count, responseOffset, responseCount);
    }

    /**
     * Queues all of command as pairs with the given tag and a dispatcher without a collector,
     * reserving no response slots.
     */
    public void addRaw(byte[] command, byte tag) {
        synchronized (this.pending) {
            this.pending.add(buildPacket(command, 0, command.length / 2, tag, this.unit, new TaggedDispatcher(this, 11, null)));
        }
    }

    public static byte addressByte(int address) {
        // Addresses 0 to 63 shift left one bit and get bit 0 set, so 5 becomes 11. Other values
        // only get bit 0 set, so 64 becomes 65.
        return (byte)(1 | (address >= 0 && address <= 63 ? (address & 63) << 1 : address));
    }

    public void queryStatus(int daliAddress, boolean includeGroups, boolean includePower) {
        DeviceLog.debug("DALIRequest: query device A" + daliAddress + ": status/groups:" + includeGroups + ", HML:" + includePower);
        byte address = DaliRequest.addressByte(daliAddress);
        // With groups off and power on, only the last three pairs are sent. Otherwise the first
        // three pairs go out, and the last three are added when includePower is set, so with
        // includePower false the result is the same for either includeGroups value. Each pair gets
        // one response slot.
        if (!includeGroups && includePower) {
            byte[] commands = new byte[]{address, -60, address, -61, address, -62};
            this.queueCommand(commands, 0, commands.length / 2, 0, commands.length / 2);
            return;
        }
        byte[] commands = new byte[]{address, -112, address, -64, address, -63, address, -60, address, -61, address, -62};
        int commandCount = 3 + (includePower ? 3 : 0);
        this.queueCommand(commands, 0, commandCount, 0, commandCount);
    }

    public Range queryStatusBytes(int daliAddressCount, byte[] daliAddresses) {
        DeviceLog.info("DALIRequest: queryStatus on Ax:" + UiUtils.bytesToHex(daliAddresses));
        int start = this.sequence;
        // A batch holds up to 15 addresses on extended firmware and 3 otherwise.
        int maxGroup = this.unit.context.grade == FirmwareGrade.FirmwareGradeExtended ? 15 : 3;
        byte[] command = new byte[30];
        int total = 0;
        int i1 = 0;
        // Each pass refills command from the start and queues only count pairs, so stale bytes
        // from a longer earlier batch are never sent. Seven addresses on standard firmware queue
        // batches of 3, 3 and 1 and return a Range of 7 slots from the starting sequence. No
        // addresses give a Range of 0.
        while (i1 < daliAddressCount) {
            int cmdIdx = 0;
            int count = 0;
            while (i1 < daliAddressCount && count < maxGroup) {
                byte address = daliAddresses[i1];
                int n = cmdIdx + 1;
                command[cmdIdx] = DaliRequest.addressByte(address);
                cmdIdx = n + 1;
                command[n] = -112;
                ++count;
                i1++;
            }
            total += count;
            this.queueCommand(command, 0, count, 0, count);
        }
        return new Range(start, total);
    }

    public void queryLevels(int daliAddress, DaliDevice device) {
        byte address = DaliRequest.addressByte(daliAddress);
        // independent holds 14 pairs and shared holds 10; each is queued with one response slot
        // per pair.
        byte[] independent = new byte[]{-63, 1, address, -7, -63, 1, address, -5, -63, 1, address, -13, -63, 1, address, -15, -63, 1, address, -4, -63, 1, address, -3, -63, 1, address, -6};
        byte[] shared = new byte[]{-63, 1, address, -12, -63, 1, address, -11, -63, 1, address, -10, -63, 1, address, -9, -63, 1, address, -8};
        Range r1 = this.queueCommand(independent, 0, independent.length / 2, 0, independent.length / 2);
        Range r2 = this.queueCommand(shared, 0, shared.length / 2, 0, shared.length / 2);
        // The two queueCommand calls reserve adjacent slots, so one Range of 24 slots from the
        // first start covers both; the placeholder step that follows receives it.
        Range res = new Range(r1.start, r1.count + r2.count);
        this.enqueue(new TaggedDispatcher(res, 13, device));
    }

    public Range readMembank(int daliAddress, int bank, int offset, int count) {
        DeviceLog.info("DALIRequest: READ Membank #" + bank + "  [" + offset + ".." + (offset + count - 1) + "]");

        int maxGroup = this.unit.context.grade == FirmwareGrade.FirmwareGradeExtended ? 15 : 3;
        byte address = DaliRequest.addressByte(daliAddress);
        // Two pairs of each packet are a header carrying the offset and the bank, which leaves
        // maxGroup - 2 read pairs per packet; on standard firmware that is one read per packet.
        int maxAllowed = Math.min(maxGroup - 2, count);
        int cmdLen = (maxAllowed + 2) * 2;
        byte[] command = new byte[cmdLen];
        command[0] = -93;
        command[1] = -1;
        command[2] = -61;
        command[3] = (byte) bank;
        // Every read slot gets the address followed by -59.
        for (int i = 4; i < cmdLen; i += 2) {
            command[i + 1] = -59;
            command[i] = address;
        }

        int remaining = count;
        int seqStart = this.sequence;
        int currentOffset = offset;
        Range result = new Range(seqStart, count);
        // sequence moves by the full count before any packet is built. A count of 0 or less builds
        // no packets.
        this.sequence += count;
        synchronized (this.pending) {
            // lastFlag is forced true only when reading from offset 0; otherwise it keeps its
            // prior value. firstBlock goes back to false once the packets are queued.
            this.firstBlock = offset == 0;
            if (this.firstBlock) {
                this.lastFlag = this.firstBlock;
            }
            int groupCount = Math.min(maxGroup - 2, remaining);

            while (groupCount > 0) {
                command[1] = (byte) currentOffset;
                // Each collector skips the two header responses and expects groupCount reads.
                TaggedDispatcher dispatcher = new TaggedDispatcher(this, 11, new DataCollector(this, 2, this.lastFlag, this.firstBlock, groupCount));
                remaining -= groupCount;
                currentOffset += groupCount;
                // Packets reuse command with only byte 1 changed, which works because buildPacket
                // copies. Extended firmware reading 20 bytes from offset 0 gives packets of 13 and
                // 7 reads, at offsets 0 and 13.
                PendingCommand pkt = DaliRequest.buildPacket(command, 0, groupCount + 2, (byte) 0, this.unit, dispatcher);
                this.pending.add(pkt);
                groupCount = Math.min(maxGroup - 2, remaining);
            }
            this.firstBlock = false;
        }
        return result;
    }

    public void readMembankWithCallback(int daliAddress, int bank, int offset, int count, DataCallback callback) {
        // The handler is queued after the read packets, so sendNext reaches it only after every
        // read packet of this call.
        this.readMembank(daliAddress, bank, offset, count);
        this.enqueue(new DaliMemoryReadHandler(bank, offset, count, callback));
    }

    public Range queueCommand(byte[] command, int offset, int count, int responseOffset, int responseCount) {
        synchronized (this.pending) {
            DataCollector collector;
            // No collector is made when no response is expected.
            if (responseCount != 0) {
                boolean first = this.firstBlock;
                boolean last = this.lastFlag;
                collector = new DataCollector(this, responseOffset, last, first, responseCount);
            } else {
                collector = null;
            }
            TaggedDispatcher dispatcher = new TaggedDispatcher(this, 11, collector);
            PendingCommand pkt = DaliRequest.buildPacket(command, offset, count, this.defaultTag, this.unit, dispatcher);

            this.pending.add(pkt);
            // Reserves responseCount slots from the current sequence. At sequence 5 with 3
            // responses it returns Range(5, 3) and leaves sequence at 8.
            int seq = this.sequence;
            Range result = new Range(seq, responseCount);
            this.sequence += responseCount;
            return result;
        }
    }

    /**
     * Drops every queued command and returns the request to its constructed state, apart from
     * label, defaultTag, firstBlock and lastFlag.
     */
    public void clearAll() {
        this.callback = null;
        this.resetState();
        this.reset();
        synchronized (this.pending) {
            this.pending.clear();
            this.stepIndex = 0;
        }
        this.parent = null;
    }

    public void reset() {
        this.sequence = 0;
        this.requestBuffer = new BigEndianDataOutputStream(8);
        this.responseBuffer = new BigEndianDataOutputStream(8);
    }

    public void resetState() {
        this.status = 0;
        this.ready = true;
    }

    /**
     * A byte other than 0, or other than 0 and 1 when countNoReply is set, makes it return the
     * whole buffer in hex. [0, 1, 0] gives OK[3 / 1 NoRsp] with countNoReply and hex without it;
     * an empty buffer gives OK[0].
     */
    public String describeStatus(boolean countNoReply) {
        byte[] responses = this.responseBuffer.toByteArray2();
        int noReplies = 0;
        for (byte b : responses) {
            if (b != 0) {
                if (b == 1 && countNoReply) {
                    ++noReplies;
                    continue;
                }
                return UiUtils.bytesToHex(responses);
            }
        }
        if (noReplies > 0) {
            return "OK[" + responses.length + " / " + noReplies + " NoRsp]";
        }
        return "OK[" + responses.length + "]";
    }

    public void complete(boolean success) {
        synchronized (this.pending) {
            // With stepIndex at the end, a later sendNext finds nothing left to send.
            this.stepIndex = this.pending.size();
        }
        this.ready = success;
        // The callback is posted to the UI thread and then cleared, so it fires at most once per
        // assignment.
        RequestVerifier cb = this.callback;
        if (cb != null) {
            this.unit.getCasa().runOnUiThread(new ActionTask(this, 13, cb));
            this.callback = null;
        }
    }

    public void sendNext() {
        DaliBus daliBus;
        BaseGateway gateway;
        PendingCommand cmd;
        Unit unit = this.unit;
        if (unit != null) {
            daliBus = unit.getDaliBus();
        } else {
            daliBus = null;
        }
        // The bus is marked inactive while the next step is chosen and becomes active again only
        // when a packet is handed to a gateway.
        if (daliBus != null) {
            daliBus.active = false;
        }
        do {
            ResponseCallback response;
            synchronized (this.pending) {
                if (this.stepIndex >= this.pending.size()) {
                    DeviceLog.debug(this + " request sequence finished");
                    this.complete(true);
                    return;
                }
                cmd = (PendingCommand) this.pending.get(this.stepIndex);
                ++this.stepIndex;
            }
            // Placeholders are handled inline: their callback gets a null payload and the walk
            // continues. The first real packet ends the loop.
            if (cmd.type != CommandType.__zeroPlaceHolder) break;
            response = cmd.callback;
            if (response == null) continue;
            if (DeviceLog.logEnabled) {
                DeviceLog.info("DONE: " + this);
            }
            response.onResult(cmd.device, cmd.type, null);
        } while (true);
        Unit target = cmd.device;
        // Each failed check adds its status bit and cancels the whole request, which completes it
        // as failed.
        if (target == null || !target.online) {
            this.status |= 32;
            this.cancel("No unit or OFFLINE");
            return;
        }
        Network2 network = target.context;
        if (network == null || !network.hasRole(KeyRole.RoleManager)) {
            this.status |= 64;
            this.cancel("No network or not network admin");
            return;
        }
        CompositeController compositeController = network.controller;
        if (compositeController != null) {
            gateway = compositeController.bluetoothController;
        } else {
            gateway = null;
        }
        if (gateway == null) {
            DeviceLog.info(this + " no BT gateway");
            this.status |= 128;
            this.cancel("No BT gateway");
            return;
        }
        if (gateway instanceof UnitCommandQueue) {
            DaliBus daliBus2 = null;
            UnitCommandQueue queue = (UnitCommandQueue) gateway;
            Unit owner = this.unit;
            if (owner != null) {
                daliBus2 = owner.getDaliBus();
            }
            if (daliBus2 != null) {
                daliBus2.active = true;
            }
            // Drops the leading 41 added by buildPacket and keeps the tag and pairs; this path
            // allows 15 seconds before expiry.
            byte[] payload = Arrays.copyOfRange(cmd.data, 1, cmd.data.length);
            cmd.expiryTime = System.currentTimeMillis() + 15000L;
            queue.executeDali(payload, this.unit, new ActionDispatcher(19, cmd), 2);
            if (DeviceLog.logEnabled) {
                DeviceLog.logWithTime("SEND:  " + this);
            }
        } else if (gateway instanceof BluetoothCommandQueue) {
            DaliBus daliBus3 = null;
            BluetoothCommandQueue queue = (BluetoothCommandQueue) gateway;
            Unit owner = this.unit;
            if (owner != null) {
                daliBus3 = owner.getDaliBus();
            }
            if (daliBus3 != null) {
                daliBus3.active = true;
            }
            // Draws sequence numbers until one above 7 appears and stores it in attempts; this
            // path allows 2 seconds before expiry.
            do {
                int i = queue.nextSequence();
                if (i > 7) {
                    cmd.attempts = i;
                    break;
                }
            } while (true);
            cmd.expiryTime = System.currentTimeMillis() + 2000L;
            queue.sendRequest(cmd);
            DeviceLog.logWithTime("SEND " + this);
        }
    }

    public void writeDtr(int daliAddress, int value) {
        // Queues three raw pairs with tag 8, then three pairs that skip the first response and
        // expect two, then a DaliStepHandler step.
        byte address = DaliRequest.addressByte(daliAddress);
        byte offset = 67;
        byte[] write = new byte[]{-93, 2, -61, offset, address, -127};
        this.addRaw(write, (byte)8);
        byte[] dtrUpdate = new byte[]{-55, (byte) value, address, -104, address, -100};
        this.queueCommand(dtrUpdate, 0, dtrUpdate.length / 2, 1, dtrUpdate.length / 2 - 1);
        this.enqueue(new DaliStepHandler());
    }

    /**
     * Replays the whole list from the first command, placeholder steps included.
     */
    public void restart() {
        synchronized (this.pending) {
            this.stepIndex = 0;
        }
        this.sendNext();
    }

    @Override
    public String toString() {
        synchronized (this.pending) {
            // Status prints in hex, so the missing-unit bit 32 shows as 20.
            return String.format(Locale.US, "DALIRequest '%s' [step %d of %d] status:%02X, data:%s err:%s", this.label == null ? "-" : this.label, this.stepIndex, this.pending.size(), this.status, UiUtils.bytesToHex(this.requestBuffer.toByteArray2()), this.describeStatus(false));
        }
    }

    public static final String KEYS[] = {
            "dt1_rated_duration",
            "dt1_features",
            "dt1_test_result",
            "dt1_battery_charge",
            "dt1_failures",
            "dt1_em_status",
            "dt1_em_mode",
            "dt1_lamp_em_time",
            "dt1_lamp_time",
            "dt1_em_level",
            "dt1_em_level_min",
            "dt1_em_level_max",
    };

}
