package app.bluetooth.gatt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bluetooth.commands.PendingCommand;
import app.model.FirmwareGrade;
import app.model.Unit;
import model.Network2;
import start.AppRun;

/** The DALI frames a request sends and the decoding of the unit's replies to them. */
@RunWith(RobolectricTestRunner.class)
public class DaliRequestTest extends AppRun {
    // IEC 62386-102 queries.
    private static final byte QUERY_STATUS = (byte) 144;
    private static final byte QUERY_GROUPS_0_7 = (byte) 192;
    private static final byte QUERY_GROUPS_8_15 = (byte) 193;
    private static final byte QUERY_RANDOM_H = (byte) 194;
    private static final byte QUERY_RANDOM_M = (byte) 195;
    private static final byte QUERY_RANDOM_L = (byte) 196;
    private static final byte DTR0 = (byte) 0xA3;
    private static final byte DTR1 = (byte) 0xC3;
    private static final byte READ_MEMORY_LOCATION = (byte) 197;
    // Short address 5 as a command's address byte: 0AAAAAA1.
    private static final byte A5 = 0b00001011;

    private static byte[] frame(DaliRequest request, int index) {
        return ((PendingCommand) request.pending.get(index)).data;
    }

    /** A reply: two header bytes, then one 16-bit little-endian entry per query. */
    private static byte[] reply(int... entries) {
        byte[] reply = new byte[2 + 2 * entries.length];
        reply[0] = 41;
        for (int i = 0; i < entries.length; i++) {
            reply[2 + 2 * i] = (byte) entries[i];
            reply[3 + 2 * i] = (byte) (entries[i] >> 8);
        }
        return reply;
    }

    @Test
    public void queryAndMemoryBankFramesAreBuilt() {
        Unit unit = new Unit(new Network2(casa().domain, 0));
        DaliRequest request = new DaliRequest(unit, null);
        request.queryStatus(5, true, true);
        byte a = A5;
        assertArrayEquals(new byte[] {41, 0, a, QUERY_STATUS, a, QUERY_GROUPS_0_7, a, QUERY_GROUPS_8_15,
                a, QUERY_RANDOM_L, a, QUERY_RANDOM_M, a, QUERY_RANDOM_H}, frame(request, 0));

        // Memory bank 2 from location 10: DTR0 takes the location, DTR1 the bank; regular
        // firmware reads one location per frame, extended firmware up to 13.
        DaliRequest read = new DaliRequest(unit, null);
        read.readMembank(5, 2, 10, 2);
        assertArrayEquals(new byte[] {41, 0, DTR0, 10, DTR1, 2, a, READ_MEMORY_LOCATION}, frame(read, 0));
        assertArrayEquals(new byte[] {41, 0, DTR0, 11, DTR1, 2, a, READ_MEMORY_LOCATION}, frame(read, 1));
        unit.context.grade = FirmwareGrade.FirmwareGradeExtended;
        DaliRequest extended = new DaliRequest(unit, null);
        extended.readMembank(5, 0, 0, 15);
        assertEquals(2, extended.pending.size());
        assertEquals(2 + 2 * 15, frame(extended, 0).length);
        assertArrayEquals(new byte[] {41, 0, DTR0, 13, DTR1, 0, a, READ_MEMORY_LOCATION, a, READ_MEMORY_LOCATION}, frame(extended, 1));
    }

    @Test
    public void repliesAreDecodedIntoDataAndStates() {
        DaliRequest request = new DaliRequest(null, null);
        // Values up to 255 are data; 256 no answer, 65535 a collision, others a read error: each
        // a zero datum, its state and the state's bit in the request's status.
        new DataCollector(request, 0, false, false, 6).onResult(null, null, reply(4, 3, 256, 65535, 513, 127));
        assertArrayEquals(new byte[] {4, 3, 0, 0, 0, 127}, request.requestBuffer.toByteArray2());
        assertArrayEquals(new byte[] {0, 0, 1, 2, 4, 0}, request.responseBuffer.toByteArray2());
        assertEquals(1 | 2 | 4, request.status);

        // A reply that skips its first entry; a strict read takes no answer as a zero datum; a
        // short reply flags the request.
        DaliRequest read = new DaliRequest(null, null);
        new DataCollector(read, 1, true, false, 3).onResult(null, null, reply(65535, 16, 256));
        assertArrayEquals(new byte[] {16, 0}, read.requestBuffer.toByteArray2());
        assertArrayEquals(new byte[] {0, 1}, read.responseBuffer.toByteArray2());
        assertEquals(4, read.status);
        assertEquals("OK[2 / 1 NoRsp]", read.describeStatus(true));
    }
}
