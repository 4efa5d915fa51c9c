/*
 * Turns a finished operation's result into one follow-up step on its target, chosen by kind.
 */
package app.bluetooth.gatt;

import veldenia.ambi.ui.Casa;

/**
 * kind picks the target type: 0 is a DeviceAction, 1 a ProvisioningConnection, and anything else Casa.
 * The cast is unchecked, so a mismatched target throws ClassCastException.
 */
public final class ResultCallback implements DoneCallback {
    public final int kind;

    public final Object target;
    public ResultCallback(int type, Object target)
    {
        this.kind = type;
        this.target = target;
    }

    @Override public final void onDone(boolean success) {
        Object target = this.target;
        switch(kind)
        {
            case 0:
            {
                DeviceAction action = (DeviceAction)target;
                // Legacy replies must be longer than 2 bytes and start with 9, and other replies
                // longer than 1 byte; anything else, or a failure, clears pendingBytes. Examples:
                // legacy [9,a,b] becomes [a,b], legacy [9,a] becomes null, and a non-legacy [x,y]
                // is kept unchanged.
                if (success && action.pendingBytes != null &&
                        action.pendingBytes.length > (action.manager.legacyUuids ? 2 : 1) &&
                        (!action.manager.legacyUuids || action.pendingBytes[0] == 9)) {
                    if (action.manager.legacyUuids) {
                        // Drops the leading marker byte so pendingBytes holds only the payload.
                        byte[] payload = new byte[action.pendingBytes.length - 1];
                        System.arraycopy(action.pendingBytes, 1, payload, 0, payload.length);
                        action.pendingBytes = payload;
                    }
                } else {
                    action.pendingBytes = null;
                }
            }
            break;
            case 1:
            {
                ProvisioningConnection ble = (ProvisioningConnection) target;
                // Success moves the provisioning connection to its next request, and failure
                // disconnects it.
                if (success)
                    ble.processNextRequest();
                else ble.requestDisconnect();
            }
            break;
            default:
            {
                Casa ui = (Casa) target;
                if (success) {
                    // The app restarts only on success with a licensed UI. A failure does nothing.
                    if (ui.ui.isLicensed())
                        ui.restartApp();
                }
            }
            break;
        }
    }
}
