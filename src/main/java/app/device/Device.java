package app.device;


import model.Network2;
import bluetooth.CpuType;

import android.bluetooth.BluetoothDevice;

import model.FirmwareGrade;
import app.model.FirmwareVariant;
import app.model.Fixture;
import app.model.MacAddress;
import app.model.Unit;

/*
 *  Anything that can be displayed and controlled as part of a network.
 */
public interface Device extends Comparable {

    boolean isAvailable();

    Network2 getNetwork();

    boolean isReachable();

    /**
     * AbstractDevice returns 0 when there is no unit, and isRegistered relies on that.
     */
    int getUnitId();

    BluetoothDevice getBluetoothDevice();

    boolean isConnected();

    float getSignal();

    boolean isUpdating();

    int getVersion();

    FirmwareVariant getFirmwareVariant();

    boolean isLocked();

    int getRank(Network2 network);

    boolean isDisabled();

    boolean isDirty();

    boolean isSelectable();

    FirmwareGrade getProfile();

    int getMode();

    boolean isHidden();

    int getStateIndex();

    boolean isInvalid();

    /**
     * AbstractDevice returns its unit field unchanged, which is null when built with the no-arg
     * constructor.
     */
    Unit getUnit();

    String name();

    /**
     * In AbstractDevice this may be null when neither the device nor its unit has an address.
     */
    MacAddress getAddress();

    boolean isRegistered();

    boolean isReady();

    boolean isGroup();

    Fixture getFixture();

    boolean isLoaded();

    int getSlot();

    int getCount();

    CpuType getCpuType();

    int getIndex();

    boolean isDevice();
}
