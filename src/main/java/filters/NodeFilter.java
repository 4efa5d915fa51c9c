package filters;

import app.bluetooth.gatt.BtDeviceConnection;
import app.device.DeviceRecord;
import app.device.DeviceState;
import app.hue.GatewayState;
import app.hue.HueGateway;
import app.model.Controllable;
import app.model.NetworkInterface;
import app.model.Unit;

import java.util.function.Predicate;

/**
 * Stream filters picked by kind: 1 paired Hue bridges; 2 to 4 the units a DeviceSelectionPage
 * lists (PairingUpdater): 2 in the selection modes that keep to enabled units (the "config"
 * action), only units whose device is enabled, 3 in the other selection modes and 4 outside them,
 * every unit handed in; 5 units with a daylight sensor, 6 with a
 * presence sensor; 8 nodes whose level can be dragged; 9 granted permission results; 10 units that
 * can be edited (loaded and online); 11 entries that are set; 12 peripherals that are gateways;
 * 13 units whose fixture has a smart switch;
 * 15 the gateway's active interface, 16 any interface that reports a signal; 17 bus devices in
 * conflict with a unit.
 */
public final class NodeFilter implements Predicate {
    public final int kind;

    public NodeFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object item) {
        switch (kind) {
            case 1:
                return ((HueGateway) item).state == GatewayState.GatewayPaired;
            case 2: {
                app.device.Device device = ((Unit) item).getDevice();
                return device != null && device.isEnabled();
            }
            case 3:
            case 4:
                // The list is already the network's sensors and units with buttons or a rotary.
                return item != null;
            case 5:
                return ((Unit) item).getDaylightSensor() != null;
            case 6:
                return ((Unit) item).getPresenceSensor() != null;
            case 8:
                return ((Controllable) item).isDimmable();
            case 9:
                return Boolean.TRUE.equals(item);
            case 10: {
                Unit unit = (Unit) item;
                return unit.mode.isLoaded() && unit.online;
            }
            case 11:
                return item != null;
            case 12: {
                // The scan keeps in m_peripherals only the units that advertise the gateway
                // service, as GattConnections, which carry no fixture and answer hasGateway().
                BtDeviceConnection connection = (BtDeviceConnection) item;
                return connection.hasGateway();
            }
            case 13:
                return ((Unit) item).mode.hasSmartSwitch;
            case 15:
                return ((NetworkInterface) item).active;
            case 16:
                return ((NetworkInterface) item).rssi != null;
            case 17:
                return ((DeviceRecord) item).state == DeviceState.CONFLICT;
            default:
                throw new IllegalStateException("no node filter of kind " + kind);
        }
    }
}
