package veldenia.ambi.gateway.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ble.SecureConnection;
import app.ble.SecureConnectionTest;
import app.bluetooth.gatt.BtDeviceConnection;
import app.model.FirmwareVariant;
import app.model.MacAddress;
import app.model.NetworkStatus;
import model.Network2;
import start.AppRun;

/** How the connector reads a unit's advertisement: which session it opens, and the info digest. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest extends AppRun {

    /** A scan record: the name, then the manufacturer data (type and payload). */
    private static byte[] record(int type, byte[] payload) {
        byte[] name = "unit".getBytes();
        return ByteBuffer.allocate(2 + name.length + 4 + payload.length)
                .put((byte) (1 + name.length)).put((byte) 9).put(name)
                .put((byte) (3 + payload.length)).put((byte) 0xFF).putShort((short) type).put(payload).array();
    }

    private BtDeviceConnection scan(byte[] mac, int type, byte[] payload) {
        BluetoothConnector connector = casa().bluetoothConnector;
        String address = String.format("%02X:%02X:%02X:%02X:%02X:%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
        connector.onLeScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), -50, record(type, payload));
        return connector.findDeviceById(new MacAddress(mac));
    }

    /** The full layout: MAC, fixture, vendor, firmware, update state, network, unit, variant|protocol, status, flags. */
    private static byte[] unitInfo(byte[] mac, int firmware, int variantAndProtocol, int flags) {
        return ByteBuffer.allocate(23).put(mac).putShort((short) 1).put((byte) 0).putShort((short) firmware)
                .put((byte) 0).put(new byte[6]).put((byte) 0).put((byte) variantAndProtocol).put((byte) 0)
                .putShort((short) flags).array();
    }

    @Test
    public void advertisementsChooseTheSessionAndCheckTheirDigest() throws Exception {
        // Variant in the top three bits, protocol in the low five; extended grade (16) or the
        // protocol bit (128) keep the protocol, which picks the secure session from 10 on.
        byte[] secure = {0x10, 0x20, 0x30, 0x40, 0x50, 0x01};
        BtDeviceConnection unit = scan(secure, 23242, unitInfo(secure, 0x1505, 2 << 5 | 10, 16 | 128));
        assertTrue(unit instanceof SecureConnection);
        assertEquals(10, unit.protocolVersion);
        assertEquals(FirmwareVariant.FirmwareVariant_DGW, unit.firmwareVariant);
        assertEquals(0x1505, unit.firmwareVersion);
        byte[] legacy = {0x10, 0x20, 0x30, 0x40, 0x50, 0x02};
        BtDeviceConnection old = scan(legacy, 23242, unitInfo(legacy, 0x0400, 10, 0));
        assertFalse("regular grade without the protocol bit", old instanceof SecureConnection);
        assertEquals(0, old.protocolVersion);

        // The short layout's info (MAC to the two bytes after the unit) carries the first four
        // bytes of its CMAC under the network's visitor key; a wrong digest keeps the unit out
        // of the network.
        Network2 network = casa().domain.findOrCreateNetwork("0000001a2b3c", true);
        network.visitorKey = "visitor key 16 b".getBytes();
        network.status = NetworkStatus.NetworkStatusLoaded;
        byte[] mac = {0x10, 0x20, 0x30, 0x40, 0x50, 0x03};
        byte[] info = ByteBuffer.allocate(27).put(mac).putInt(0).putShort((short) 0x1505).putShort((short) 1)
                .put(new byte[] {0, 0, 0, 0x1a, 0x2b, 0x3c}).put((byte) 7).putShort((short) 0).array();
        System.arraycopy(SecureConnectionTest.cmac(network.visitorKey, info, 23), 0, info, 23, 4);
        BtDeviceConnection member = scan(mac, 51804, info);
        assertEquals(7, member.unitID);
        assertSame(network, member.network);
        info[26] ^= 1;
        assertNull("wrong digest", scan(mac, 51804, info).network);
    }

    /**
     * A demo device's scan record (its name, then the veldenia service in an incomplete 128-bit
     * list) with an ordinary signal announces the device once, on its first sighting.
     */
    @Test
    public void newDemoDeviceIsAnnouncedOnce() {
        int[] announced = {0};
        casa().domain.dispatcher.enqueue(new app.model.SwitchListener() {
            @Override
            public void onDevicesCleared() {
                announced[0]++;
            }
        }, null, -1L);
        UUID service = BluetoothConnector.veldeniaServiceUuid;
        byte[] name = "demo 7".getBytes();
        byte[] record = ByteBuffer.allocate(2 + name.length + 18).put((byte) (1 + name.length)).put((byte) 9).put(name)
                .put((byte) 17).put((byte) 6).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits()).array();
        BluetoothConnector connector = casa().bluetoothConnector;
        for (int i = 0; i < 2; i++) {
            connector.onDemoLedScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("10:20:30:40:50:07"), -60, record);
            idle();
        }
        assertEquals(1, announced[0]);
    }
}
