package app.dali;

import java.util.Locale;

import app.bluetooth.gatt.DataCallback;
import app.log.DeviceLog;
import veldenia.ambi.util.UiUtils;

/**
 * Takes the two ODM info bytes that extended gear keeps in memory bank 0 (from offset 136) and
 * stores them as the "ODM_info" attribute, in hex.
 */
public final class OdmInfoCallback implements DataCallback {
    public final DaliDevice device;
    public final DaliListener listener;

    public OdmInfoCallback(DaliDevice device, DaliListener listener) {
        this.device = device;
        this.listener = listener;
    }

    @Override
    public final void onData(byte[] data) {
        if (data == null || data.length < 2) {
            DeviceLog.info("No ODM info on A" + this.device.address);
            return;
        }
        String info = String.format(Locale.US, "%04X", UiUtils.readUnsigned(data, 0, 2));
        this.device.setAttribute(info, "ODM_info");
        if (this.listener != null) {
            this.listener.onPropertySet(this.device, "ODM_info", info);
        }
    }
}
