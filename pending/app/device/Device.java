package app.device;


import model.Network2;
import app.bluetooth.gatt.CpuType;

import android.bluetooth.BluetoothDevice;

import app.model.FirmwareGrade;
import app.model.FirmwareVariant;
import app.model.Fixture;
import app.model.MacAddress;
import app.model.Unit;

/*
 *  Anything that can be displayed and controlled as part of a network.
 */
public interface Device extends Comparable {

    boolean isBluetooth();

    Network2 getNetwork();

    boolean isEnabled();

    /**
     * AbstractDevice returns 0 when there is no unit, and hasUnitId relies on that.
     */
    int getUnitId();

    BluetoothDevice getDevice();

    boolean isConnected();

    float getSignalQuality();

    boolean needsUpdate();

    int getFirmwareVersion();

    FirmwareVariant getFirmwareVariant();

    boolean isLinkLimited();

    int checkNetworkCompatibility(Network2 network);

    boolean canJoinNetwork();

    boolean canUpdateFirmware();

    boolean usesLongRange();

    FirmwareGrade getFirmwareGrade();

    int getProtocolVersion();

    boolean hasExtendedFlag();

    int getUpdateState();

    boolean isReachable();

    /**
     * AbstractDevice returns its unit field unchanged, which is null when built with the no-arg
     * constructor.
     */
    Unit getUnit();

    String name();

    /**
     * In AbstractDevice this may be null when neither the device nor its unit has an address.
     */
    MacAddress getAddress2();

    boolean hasUnitId();

    boolean isReady();

    boolean isProvisioned();

    Fixture getFixture();

    boolean isValid();

    int getRssi();

    int getVendorFirmwareVersion();

    CpuType getCpu();

    int getHardwareRevision();

    boolean isSupported();
}
