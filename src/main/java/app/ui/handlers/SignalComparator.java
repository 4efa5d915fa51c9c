package app.ui.handlers;

import app.bluetooth.gatt.BtDeviceConnection;

import java.util.Comparator;

/**
 * Orders Bluetooth peers by signal quality in mode 2, otherwise by the peers' own ordering.
 */
public final class SignalComparator implements Comparator {

    public final int mode;

    public SignalComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int i;

        BtDeviceConnection btDeviceConnection = (BtDeviceConnection) obj;
        BtDeviceConnection btDeviceConnection2 = (BtDeviceConnection) obj2;
        if (mode == 2) {
            // Higher signal quality first.
            float signalQuality2 = btDeviceConnection2.getSignalQuality() - btDeviceConnection.getSignalQuality();
            // Uses the sign of the float difference because casting it would truncate small gaps
            // to zero. For example, 0.7 - 0.4 = 0.3 gives 1.
            i = (signalQuality2 < 0.0f ? -1 : (signalQuality2 > 0.0f ? 1 : 0));
        } else {
            // All modes other than 2 defer to the peers' own ordering.
            i = btDeviceConnection.comparePeer(btDeviceConnection2);
        }
        return i;
    }
}
