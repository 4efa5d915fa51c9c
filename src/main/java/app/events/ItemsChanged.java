package app.events;

import android.content.Context;

import java.util.List;

import app.device.sync.DeviceGroup;

/**
 * The device list of a run while a device at address is being read.
 */
public final class ItemsChanged extends DeviceGroup {
    public final String address;

    public ItemsChanged(List items, String label, String address) {
        super(label, items);
        this.address = address;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /** The address of the device being queried. */
    @Override
    public String getFooter(Context context) {
        return this.address;
    }
}
