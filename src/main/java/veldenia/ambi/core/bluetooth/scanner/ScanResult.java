/*
 * Carries one Bluetooth LE scan hit: the device, its raw scan record, signal strength, a timestamp
 * and the extended advertising fields. equals and hashCode cover the same ten fields.
 * writeToParcel flattens them in a fixed order that CREATOR must read back identically.
 */
package veldenia.ambi.core.bluetooth.scanner;



import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public final class ScanResult implements Parcelable {
    /**
     * Must read the device, then the record flag and bytes, then the eight numeric fields, in the
     * order writeToParcel writes them.
     */
    public static final Creator<ScanResult> CREATOR = new ParcelCreator(5);
    public int advertisingSid;
    public BluetoothDevice device;
    public int eventType;
    public int periodicAdvertisingInterval;
    public int primaryPhy;
    public int rssi;
    public int secondaryPhy;
    public ScanRecord scanRecord;
    public long timestampNanos;
    public int txPower;

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            if (ScanResult.class == obj.getClass()) {
                ScanResult result = (ScanResult) obj;
                // The scan record is compared with its own equals, and every other field must
                // match exactly, including the nanosecond timestamp. Two sightings of the same
                // device at different times are therefore unequal.
                if (Objects.equals(this.device, result.device) && this.rssi == result.rssi && Objects.equals(this.scanRecord, result.scanRecord) && this.timestampNanos == result.timestampNanos && this.eventType == result.eventType && this.primaryPhy == result.primaryPhy && this.secondaryPhy == result.secondaryPhy && this.advertisingSid == result.advertisingSid && this.txPower == result.txPower && this.periodicAdvertisingInterval == result.periodicAdvertisingInterval) {
                    return true;
                }
            }
        }
        return false;
    }

    public int hashCode() {
        return Objects.hash(this.device, Integer.valueOf(this.rssi), this.scanRecord, Long.valueOf(this.timestampNanos), Integer.valueOf(this.eventType), Integer.valueOf(this.primaryPhy), Integer.valueOf(this.secondaryPhy), Integer.valueOf(this.advertisingSid), Integer.valueOf(this.txPower), Integer.valueOf(this.periodicAdvertisingInterval));
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ScanResult{device=").append(this.device).append(", scanRecord=").append(this.scanRecord).append(", rssi=").append(this.rssi).append(", timestampNanos=").append(this.timestampNanos).append(", eventType=").append(this.eventType).append(", primaryPhy=").append(this.primaryPhy).append(", secondaryPhy=").append(this.secondaryPhy).append(", advertisingSid=").append(this.advertisingSid).append(", txPower=").append(this.txPower).append(", periodicAdvertisingInterval=").append(this.periodicAdvertisingInterval).append("}");
        return sb.toString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        // device must be non-null here; it is written first, with no presence flag before it.
        this.device.writeToParcel(dest, flags);
        // Only ScanRecord.bytes crosses the Parcel, behind a 1/0 presence flag.
        if (this.scanRecord != null) {
            dest.writeInt(1);
            dest.writeByteArray(this.scanRecord.bytes);
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(this.rssi);
        // timestampNanos is the only long in the sequence, so the reader must use readLong at
        // exactly this position.
        dest.writeLong(this.timestampNanos);
        dest.writeInt(this.eventType);
        dest.writeInt(this.primaryPhy);
        dest.writeInt(this.secondaryPhy);
        dest.writeInt(this.advertisingSid);
        dest.writeInt(this.txPower);
        dest.writeInt(this.periodicAdvertisingInterval);
    }
}
