/*
 * Holds the criteria of one Bluetooth LE scan filter: device name and address, a service UUID with
 * its mask, service data keyed by a UUID, and manufacturer data keyed by an id, each byte array
 * with an optional mask. matchesMasked compares a byte prefix under a mask. writeToParcel flattens
 * the filter with a presence flag before each optional part, and CREATOR rebuilds it, so the two
 * must agree on order. equals and hashCode compare arrays by content, so filters built from
 * separate but identical arrays are equal and hash alike.
 */
package veldenia.ambi.core.bluetooth.scanner;


import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

public final class ScanFilter implements Parcelable {
    /**
     * Reads a Parcel back into a filter; it has to consume the ints, strings and parcelables in
     * exactly the order writeToParcel emits them.
     */
    public static final Creator<ScanFilter> CREATOR = new ParcelCreator(4);
    public final String deviceAddress;
    public final String deviceName;
    public final int manufacturerId;
    public final byte[] manufacturerData;
    public final byte[] manufacturerDataMask;
    public final byte[] serviceData;
    public final byte[] serviceDataMask;
    public final ParcelUuid serviceDataUuid;
    public final ParcelUuid uuid;
    public final ParcelUuid uuidMask;

    // A null filter matches whenever data is present; otherwise the data must start with the
    // filter bytes, compared under the mask when one is given.
    public static boolean matchesMasked(byte[] filterData, byte[] mask, byte[] data) {
        // With no filter bytes, any present data matches, but null data still fails.
        if (filterData == null) {
            return data != null;
        } else if (data == null || data.length < filterData.length) {
            return false;
        } else {
            if (mask == null) {
                for (int i = 0; i< filterData.length; i++) {
                    if (data[i] != filterData[i]) {
                        return false;
                    }
                }
            } else {
                // The mask must be at least as long as filterData, or this loop throws
                // ArrayIndexOutOfBoundsException. Example: filter {0x4C, 0x00}, mask {0xFF, 0x00},
                // data {0x4C, 0x12, 0x05}. Byte 0 matches exactly, byte 1 is masked to zero on
                // both sides, and the trailing byte is never looked at, so the result is true.
                for (int i = 0; i < filterData.length; i++) {
                    byte m = mask[i];
                    if ((data[i] & m) != (filterData[i] & m)) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    public ScanFilter(String deviceName, String deviceAddress, ParcelUuid uuid, ParcelUuid uuidMask, ParcelUuid serviceDataUuid, byte[] serviceData, byte[] serviceDataMask, int manufacturerId, byte[] manufacturerData, byte[] manufacturerDataMask) {
        this.deviceName = deviceName;
        this.uuid = uuid;
        this.uuidMask = uuidMask;
        this.deviceAddress = deviceAddress;
        this.serviceDataUuid = serviceDataUuid;
        this.serviceData = serviceData;
        this.serviceDataMask = serviceDataMask;
        this.manufacturerId = manufacturerId;
        this.manufacturerData = manufacturerData;
        this.manufacturerDataMask = manufacturerDataMask;
    }

    /**
     * Layout: a presence int, then, if data exists, its length, its bytes, a mask-presence int
     * and, if a mask exists, its length and bytes. Null data writes only the single 0, and its
     * mask is not written at all. Parcel.writeByteArray records its own length too, so the
     * explicit length int comes just before it.
     */
    public static void writeMaskedBytes(Parcel out, byte[] data, byte[] mask) {
        boolean hasMask = true;
        out.writeInt(data == null ? 0 : 1);
        if (data != null) {
            out.writeInt(data.length);
            out.writeByteArray(data);
            if (mask == null) {
                hasMask = false;
            }
            out.writeInt(hasMask ? 1 : 0);
            if (mask != null) {
                out.writeInt(mask.length);
                out.writeByteArray(mask);
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            if (ScanFilter.class == obj.getClass()) {
                ScanFilter f = (ScanFilter) obj;
                if (Objects.equals(this.deviceName, f.deviceName) && Objects.equals(this.deviceAddress, f.deviceAddress)) {
                    // Arrays go through deepEquals so content, not identity, decides, matching the
                    // Arrays.hashCode calls in hashCode.
                    if (this.manufacturerId != f.manufacturerId || !Objects.deepEquals(this.manufacturerData, f.manufacturerData) || !Objects.deepEquals(this.manufacturerDataMask, f.manufacturerDataMask) || !Objects.equals(this.serviceDataUuid, f.serviceDataUuid) || !Objects.deepEquals(this.serviceData, f.serviceData) || !Objects.deepEquals(this.serviceDataMask, f.serviceDataMask) || !Objects.equals(this.uuid, f.uuid) || !Objects.equals(this.uuidMask, f.uuidMask)) {
                        return false;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public int hashCode() {
        return Objects.hash(this.deviceName, this.deviceAddress, Integer.valueOf(this.manufacturerId), Integer.valueOf(Arrays.hashCode(this.manufacturerData)), Integer.valueOf(Arrays.hashCode(this.manufacturerDataMask)), this.serviceDataUuid, Integer.valueOf(Arrays.hashCode(this.serviceData)), Integer.valueOf(Arrays.hashCode(this.serviceDataMask)), this.uuid, this.uuidMask);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BluetoothLeScanFilter [deviceName=").append(this.deviceName).append(", deviceAddress=").append(this.deviceAddress).append(", mUuid=").append(this.uuid).append(", uuidMask=").append(this.uuidMask).append(", serviceDataUuid=").append(this.serviceDataUuid).append(", serviceData=").append(Arrays.toString(this.serviceData)).append(", serviceDataMask=").append(Arrays.toString(this.serviceDataMask)).append(", manufacturerId=").append(this.manufacturerId).append(", manufacturerData=").append(Arrays.toString(this.manufacturerData)).append(", manufacturerDataMask=").append(Arrays.toString(this.manufacturerDataMask)).append("]");
        return sb.toString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        boolean hasServiceDataUuid = true;
        dest.writeInt(this.deviceName == null ? 0 : 1);
        if (this.deviceName != null) {
            dest.writeString(this.deviceName);
        }
        dest.writeInt(this.deviceAddress == null ? 0 : 1);
        if (this.deviceAddress != null) {
            dest.writeString(this.deviceAddress);
        }
        // uuidMask is written only when uuid is present, so a mask set without a uuid does not
        // travel through the Parcel.
        dest.writeInt(this.uuid == null ? 0 : 1);
        if (this.uuid != null) {
            dest.writeParcelable(this.uuid, flags);
            dest.writeInt(this.uuidMask == null ? 0 : 1);
            if (this.uuidMask != null) {
                dest.writeParcelable(this.uuidMask, flags);
            }
        }
        if (this.serviceDataUuid == null) {
            hasServiceDataUuid = false;
        }
        dest.writeInt(hasServiceDataUuid ? 1 : 0);
        // Service data and its mask follow only when serviceDataUuid is present; without it
        // neither is written.
        if (this.serviceDataUuid != null) {
            dest.writeParcelable(this.serviceDataUuid, flags);
            writeMaskedBytes(dest, this.serviceData, this.serviceDataMask);
        }
        // The manufacturer id is always written, even when no manufacturer data follows it.
        dest.writeInt(this.manufacturerId);
        writeMaskedBytes(dest, this.manufacturerData, this.manufacturerDataMask);
    }
}
