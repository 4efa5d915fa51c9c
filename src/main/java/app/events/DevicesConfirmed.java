package app.events;

import java.util.List;

import app.device.sync.DeviceGroup;

/**
 * A run ended with this device list; confirmed tells whether it is taken without asking. editing
 * tells whether its devices wait for the user to save them: only the run whose gear passed the
 * checks posts it so (SessionNotifyTask kind 3); a run cancelled or without its network, a timeout
 * and the update after a save only show their devices.
 */
public final class DevicesConfirmed extends DeviceGroup {
    public final boolean confirmed;
    public final boolean editing;

    public DevicesConfirmed(String label, List items, boolean confirmed) {
        this(label, items, confirmed, false);
    }

    public DevicesConfirmed(String label, List items, boolean confirmed, boolean editing) {
        super(label, items);
        this.confirmed = confirmed;
        this.editing = editing;
    }

    /** The run's devices wait for the user to save them (the virtual node page's done button). */
    @Override
    public boolean isEditing() {
        return this.editing;
    }
}
