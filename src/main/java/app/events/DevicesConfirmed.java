package app.events;

import java.util.List;

import app.device.sync.DeviceGroup;

/**
 * A run ended with this device list; confirmed tells whether it is taken without asking.
 */
public final class DevicesConfirmed extends DeviceGroup {
    public final boolean confirmed;

    public DevicesConfirmed(String label, List items, boolean confirmed) {
        super(label, items);
        this.confirmed = confirmed;
    }

    /** The run's devices wait for the user to save them (the virtual node page's done button). */
    @Override
    public boolean isEditing() {
        return true;
    }
}
