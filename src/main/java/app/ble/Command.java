package app.ble;

import app.bluetooth.gatt.DataWriter;
import app.log.DeviceLog;
import app.model.Cell;
import app.model.Scene;
import app.model.Unit;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One mesh invocation as queued by {@link UnitCommandQueue} and read back in its onEvent. On the
 * air: a flag short (bits 0-5 payload length, 0x40 expects a response, 0x80 exclusive, 0x100
 * urgent, 0x200 extra byte present, 0x400 ack required, bits 11-14 retry count), the function
 * byte, requestId, opcode and age as shorts, the optional extra byte, then the payload. The low
 * byte of the opcode gives the addressing (1 one unit, 0x0b a unit bitmask in the payload), the
 * high byte the target.
 */
public final class Command {
    public FunctionCode function;
    /** The function byte as a PacketSender caller numbered it (function holds no code past its own); -1: function's code. */
    public int code = -1;
    public List units;
    public byte[] payload;
    public boolean exclusive;
    public boolean expectsResponse;
    public boolean urgent;
    public boolean ackRequired;
    public int requestId;
    public int opcode;
    public int retries;
    public int age;
    public int extraByte;
    public Command2 callback;
    public boolean sent;
    public long timeout;
    public long deadline;

    /**
     * Sets the target: a unit, a cell (its unit, or the units below it), a scene, or a list of
     * units that enqueue splits into bitmask groups. A network or null leaves the command
     * addressed to the whole network.
     */
    public final void addUnit(Object target) {
        if (target instanceof Unit) {
            this.opcode = (((Unit) target).deviceId << 8) | 1;
        } else if (target instanceof Cell) {
            Cell cell = (Cell) target;
            if (cell.unit != null) {
                addUnit(cell.unit);
            } else {
                this.units = cell.collectUnits();
            }
        } else if (target instanceof Scene) {
            this.opcode = (((Scene) target).sceneId << 8) | 2;
        } else if (target instanceof List) {
            this.units = (List) target;
        }
    }

    /** Appends one byte to the payload. */
    public final void addByte(int value) {
        byte[] old = this.payload != null ? this.payload : new byte[0];
        byte[] bytes = Arrays.copyOf(old, old.length + 1);
        bytes[old.length] = (byte) value;
        this.payload = bytes;
    }

    public final void setTimeout(long ms) {
        this.timeout = ms;
        this.deadline = System.currentTimeMillis() + ms;
    }

    /** The payload as sent, never null. */
    public final byte[] encode() {
        return this.payload != null ? this.payload : new byte[0];
    }

    /**
     * Writes the command into the packet. Returns false, writing nothing, when it does not fit in
     * what is left of the packet. Once written, the command's timeout runs from now: the wait for
     * its response begins when it goes out, not while it is queued behind a closed link.
     */
    public final boolean writeTo(DataWriter writer) {
        byte[] data = encode();
        boolean hasExtra = this.extraByte != 0;
        int size = 9 + (hasExtra ? 1 : 0) + data.length;
        if (writer.getRemaining() < size) {
            return false;
        }
        int flags = (data.length & 0x3F)
                | (this.expectsResponse ? 0x40 : 0)
                | (this.exclusive ? 0x80 : 0)
                | (this.urgent ? 0x100 : 0)
                | (hasExtra ? 0x200 : 0)
                | (this.ackRequired ? 0x400 : 0)
                | ((this.retries & 0x0F) << 11);
        try {
            writer.writeShort(flags);
            writer.writeByte(this.code >= 0 ? this.code : this.function != null ? this.function.getCode() : 0);
            writer.writeShort(this.requestId);
            writer.writeShort(this.opcode);
            writer.writeShort(this.age);
            if (hasExtra) {
                writer.writeByte(this.extraByte);
            }
            writer.write(data);
            this.deadline = System.currentTimeMillis() + this.timeout;
        } catch (IOException e) {
            DeviceLog.error(this + " writeTo: " + e, e);
            return false;
        }
        return true;
    }

    /**
     * True once the command needs no more room in the queue: sent without a callback, or sent and
     * expired. An expired command answers its callback with no unit and no data; one not sent yet
     * waits for its link.
     */
    public final boolean isDone() {
        if (this.callback == null) {
            return this.sent;
        }
        if (this.sent && System.currentTimeMillis() >= this.deadline) {
            execute();
            return true;
        }
        return false;
    }

    /** Answers the callback, once, with no unit and no data: the command got no response. */
    public final void execute() {
        Command2 cb = this.callback;
        this.callback = null;
        if (cb != null) {
            cb.onResult(null, this, null);
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Command %s req=%X op=%X", this.function, this.requestId, this.opcode);
    }
}
