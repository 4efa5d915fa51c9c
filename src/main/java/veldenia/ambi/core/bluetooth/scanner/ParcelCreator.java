package veldenia.ambi.core.bluetooth.scanner;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

/**
 * Reads back what writeToParcel wrote. kind: 4 ScanFilter, 5 ScanResult, 6 ScanSettings.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    /** The counterpart of ScanFilter.writeMaskedBytes: {data, mask}. */
    public static byte[][] readMaskedBytes(Parcel in) {
        byte[][] result = new byte[2][];
        if (in.readInt() == 1) {
            result[0] = new byte[in.readInt()];
            in.readByteArray(result[0]);
            if (in.readInt() == 1) {
                result[1] = new byte[in.readInt()];
                in.readByteArray(result[1]);
            }
        }
        return result;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        switch (this.kind) {
            case 4: {
                String name = in.readInt() == 1 ? in.readString() : null;
                String address = in.readInt() == 1 ? in.readString() : null;
                ParcelUuid uuid = null;
                ParcelUuid uuidMask = null;
                if (in.readInt() == 1) {
                    uuid = in.readParcelable(ParcelUuid.class.getClassLoader());
                    if (in.readInt() == 1) {
                        uuidMask = in.readParcelable(ParcelUuid.class.getClassLoader());
                    }
                }
                ParcelUuid serviceDataUuid = null;
                byte[][] serviceData = new byte[2][];
                if (in.readInt() == 1) {
                    serviceDataUuid = in.readParcelable(ParcelUuid.class.getClassLoader());
                    serviceData = readMaskedBytes(in);
                }
                int manufacturerId = in.readInt();
                byte[][] manufacturerData = readMaskedBytes(in);
                return new ScanFilter(name, address, uuid, uuidMask, serviceDataUuid, serviceData[0], serviceData[1],
                        manufacturerId, manufacturerData[0], manufacturerData[1]);
            }
            case 5: {
                ScanResult result = new ScanResult();
                result.device = BluetoothDevice.CREATOR.createFromParcel(in);
                if (in.readInt() == 1) {
                    result.scanRecord = new ScanRecord(in.createByteArray());
                }
                result.rssi = in.readInt();
                result.timestampNanos = in.readLong();
                result.eventType = in.readInt();
                result.primaryPhy = in.readInt();
                result.secondaryPhy = in.readInt();
                result.advertisingSid = in.readInt();
                result.txPower = in.readInt();
                result.periodicAdvertisingInterval = in.readInt();
                return result;
            }
            default:
                return new ScanSettings(in);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (this.kind) {
            case 4:
                return new ScanFilter[size];
            case 5:
                return new ScanResult[size];
            default:
                return new ScanSettings[size];
        }
    }
}
