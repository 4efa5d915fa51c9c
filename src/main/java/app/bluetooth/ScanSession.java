package app.bluetooth;

import android.os.Handler;

import veldenia.ambi.core.bluetooth.scanner.ScanFilter;
import veldenia.ambi.core.bluetooth.scanner.ScanResult;
import veldenia.ambi.core.bluetooth.scanner.ScanSettings;

import java.util.List;

/**
 * One running scan: the item that receives its results, the handler they are delivered on and the
 * platform callback registered for it. Created by DefaultBleScanner.startScan and ended by
 * BleScannerManager.stopScan.
 */
public final class ScanSession {
    public final List<ScanFilter> filters;
    public final ScanSettings settings;
    public final ListItem listItem;
    public final Handler handler;
    public final BleScanCallback callback;
    public boolean released;

    public ScanSession(List<ScanFilter> filters, ScanSettings settings, ListItem listItem, Handler handler) {
        this.filters = filters;
        this.settings = settings;
        this.listItem = listItem;
        this.handler = handler;
        this.callback = new BleScanCallback(this);
    }

    /** Marks the session as ended; results still queued on the handler are dropped. */
    public final void release() {
        this.released = true;
    }

    /**
     * Whether a result passes the session's filters when the scan filters itself: with no filters
     * everything passes, else the result must meet every field one filter sets (address, name,
     * service UUID, service data, manufacturer data), read from the raw advertisement.
     */
    public final boolean matches(ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (matches(filter, result)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(ScanFilter filter, ScanResult result) {
        if (filter.deviceAddress != null && (result.device == null
                || !filter.deviceAddress.equals(result.device.getAddress()))) {
            return false;
        }
        byte[] record = result.scanRecord != null ? result.scanRecord.bytes : null;
        String name = null;
        List<java.util.UUID> uuids = new java.util.ArrayList<>();
        java.util.Map<java.util.UUID, byte[]> serviceData = new java.util.HashMap<>();
        java.util.Map<Integer, byte[]> manufacturerData = new java.util.HashMap<>();
        int i = 0;
        while (record != null && i < record.length && record[i] != 0) {
            int length = record[i] & 0xFF;
            if (i + 1 + length > record.length) {
                break;
            }
            int type = record[i + 1] & 0xFF;
            byte[] data = java.util.Arrays.copyOfRange(record, i + 2, i + 1 + length);
            if (type == 0x08 || type == 0x09) {
                name = new String(data, java.nio.charset.StandardCharsets.UTF_8);
            } else if (type >= 0x02 && type <= 0x07) {
                int size = type <= 0x03 ? 2 : (type <= 0x05 ? 4 : 16);
                for (int j = 0; j + size <= data.length; j += size) {
                    uuids.add(toUuid(data, j, size));
                }
            } else if (type == 0x16 && data.length >= 2) {
                serviceData.put(toUuid(data, 0, 2), java.util.Arrays.copyOfRange(data, 2, data.length));
            } else if (type == 0xFF && data.length >= 2) {
                manufacturerData.put((data[0] & 0xFF) | ((data[1] & 0xFF) << 8),
                        java.util.Arrays.copyOfRange(data, 2, data.length));
            }
            i += 1 + length;
        }
        if (filter.deviceName != null && !filter.deviceName.equals(name)) {
            return false;
        }
        if (filter.uuid != null) {
            boolean found = false;
            for (java.util.UUID uuid : uuids) {
                found |= matchesUuid(filter.uuid.getUuid(),
                        filter.uuidMask != null ? filter.uuidMask.getUuid() : null, uuid);
            }
            if (!found) {
                return false;
            }
        }
        if (filter.serviceDataUuid != null && !ScanFilter.matchesMasked(filter.serviceData,
                filter.serviceDataMask, serviceData.get(filter.serviceDataUuid.getUuid()))) {
            return false;
        }
        return filter.manufacturerId < 0 || ScanFilter.matchesMasked(filter.manufacturerData,
                filter.manufacturerDataMask, manufacturerData.get(filter.manufacturerId));
    }

    /** A 16- or 32-bit UUID (little endian) widened with the Bluetooth base UUID, or a full one. */
    private static java.util.UUID toUuid(byte[] data, int offset, int size) {
        if (size == 16) {
            java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(data, offset, 16)
                    .order(java.nio.ByteOrder.LITTLE_ENDIAN);
            long low = buffer.getLong();
            return new java.util.UUID(buffer.getLong(), low);
        }
        long value = 0;
        for (int k = size - 1; k >= 0; k--) {
            value = (value << 8) | (data[offset + k] & 0xFF);
        }
        return new java.util.UUID(0x0000000000001000L | (value << 32), 0x800000805F9B34FBL);
    }

    private static boolean matchesUuid(java.util.UUID wanted, java.util.UUID mask, java.util.UUID uuid) {
        if (mask == null) {
            return wanted.equals(uuid);
        }
        return ((wanted.getMostSignificantBits() ^ uuid.getMostSignificantBits()) & mask.getMostSignificantBits()) == 0
                && ((wanted.getLeastSignificantBits() ^ uuid.getLeastSignificantBits()) & mask.getLeastSignificantBits()) == 0;
    }
}
