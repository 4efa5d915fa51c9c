package app.device;

import android.graphics.Bitmap;

/**
 * One DALI device in a virtual node scan list: its bus address, serial, GTIN, the unit it belongs
 * to, how it is shown, and its state against the network.
 */
public final class DeviceRecord {
    public final int address;
    public final long serial;
    public final long gtin;
    public final int unitNumber;
    public final Bitmap icon;
    public final String name;
    public final String description;
    public DeviceState state;

    public DeviceRecord(int address, long serial, long gtin, int unitNumber, Bitmap icon, String name, String description, DeviceState state) {
        this.address = address;
        this.serial = serial;
        this.gtin = gtin;
        this.unitNumber = unitNumber;
        this.icon = icon;
        this.name = name;
        this.description = description;
        this.state = state;
    }

    @Override
    public String toString() {
        return "DeviceRecord address=" + address + " serial=" + serial + " state=" + state;
    }
}
