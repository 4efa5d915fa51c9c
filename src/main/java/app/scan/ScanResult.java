package app.scan;

import java.util.List;

import app.device.sync.DeviceGroup;

/**
 * The devices a DALI scan found. enabled is handed on as the autoConfirm of the run the page
 * model starts on it (MessagingHelper.attachStateListener).
 */
public final class ScanResult extends DeviceGroup {
    public final boolean enabled;

    public ScanResult(String label, List items, boolean enabled) {
        super(label, items);
        this.enabled = enabled;
    }

    /** A scan result waits for the user to confirm the devices picked. */
    @Override
    public boolean isEditing() {
        return true;
    }
}
