package app.device;


import model.Network2;
import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.CpuType;

import android.bluetooth.BluetoothDevice;

import app.model.FirmwareGrade;
import app.model.FirmwareVariant;
import app.model.Fixture;
import app.model.MacAddress;
import app.model.Unit;
import app.model.UnitDetails;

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

    /** The device's unit, which links it to the network that owns it (the unit's context); null without one. */
    default Unit getOwnerLink() { return getUnit(); }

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

    /** The gateway controller that runs over this device; null while it is not the gateway. */
    BaseGateway getGateway();

    /** The device's unit while the device serves as its network's gateway, else null. */
    Unit gatewayUnit();

    /** Keeps the device's connection from being dropped as idle for now. */
    void keepAlive();

    // The names below are the ones the list rows and pages call; each reads one of the members
    // above.

    /** The unit id the device advertises, shown after the network's name. */
    default int getMeshId() {
        return getUnitId();
    }

    default int getShortId() {
        return getUnitId();
    }

    /** True once the device carries a unit id, so it belongs to a network. */
    default boolean isInNetwork() {
        return hasUnitId();
    }

    default boolean hasNetwork() {
        return hasUnitId();
    }

    /** Paired into a network (it carries a unit id), so it is unpaired rather than forgotten. */
    default boolean isLocal() {
        return hasUnitId();
    }

    /** A peer is known (seen in a scan). */
    default boolean hasDevice() {
        return getDevice() != null;
    }

    /** Whether a connection can be opened now: a peer is known and no connection is open. */
    default boolean isConnectable() {
        return getDevice() != null && !isConnected();
    }

    /** Blinking needs the device in range. */
    default boolean canBlink() {
        return isReachable();
    }

    default boolean canDisable() {
        return isEnabled();
    }

    default boolean canEnable() {
        return !isEnabled();
    }

    default int getState() {
        return getUpdateState();
    }

    /** checkNetworkCompatibility: 3 when the device can join network. */
    default int getMeshState(Network2 network) {
        return checkNetworkCompatibility(network);
    }

    default BluetoothDevice getConnection() {
        return getDevice();
    }

    default FirmwareGrade getGrade() {
        return getFirmwareGrade();
    }

    /** The two parts of an nRF52 firmware text beside the version: its grade and its variant. */
    default int getFirmwareBranch() {
        return getFirmwareGrade().ordinal();
    }

    default int getFirmwareRevision() {
        return getFirmwareVariant().value;
    }

    default int getVersionNumber() {
        return getFirmwareVersion();
    }

    /** The Bluetooth peer the device is reached through; null while none is known. */
    default BluetoothDevice getOwner() {
        return getDevice();
    }

    /** Whether a row shows the signal bar: for Bluetooth devices. */
    default boolean hasLevel() {
        return isBluetooth();
    }

    default boolean isDimmable() {
        return isBluetooth();
    }

    default boolean isInProgress() {
        return isBluetooth();
    }

    /** The signal bar's fill, 0 to 1. */
    default float getLevel() {
        return getSignalQuality();
    }

    default float getProgress() {
        return getSignalQuality();
    }

    /** Which of a row's two bars the signal takes: the long-range one for long-range radios. */
    default boolean isCompact() {
        return usesLongRange();
    }

    default boolean isSelected() {
        return usesLongRange();
    }

    default boolean usesFlatProgress() {
        return usesLongRange();
    }

    /** In range (a signal above -65 dBm). */
    default boolean hasPresence() {
        return isReachable();
    }

    default boolean isBusy() {
        return isConnected();
    }

    default boolean isPresenceActive() {
        return isConnected();
    }

    default boolean isComplete() {
        return isConnected();
    }

    default boolean hasAlert() {
        return isConnected();
    }

    default boolean isActive() {
        return isEnabled();
    }

    /**
     * The firmware transfer's percent that the device advertises in its update state: states
     * 0x80 to 0xE4 are 0 to 100 %, any other state gives 0.
     */
    default int progress() {
        int state = getUpdateState();
        return 0x80 <= state && state <= 0xE4 ? state - 0x80 : 0;
    }

    default int getBatteryLevel() {
        return progress();
    }

    default int getSignalPercent() {
        return progress();
    }

    default int getTransferPercent() {
        return progress();
    }

    /** The update state past the transfer (0xE5 and up): the new firmware waits to be applied. */
    default boolean isWaiting() {
        return getUpdateState() >= 0xE5;
    }

    default boolean isPending() {
        return isWaiting();
    }

    default boolean hasBatteryFault() {
        return isWaiting();
    }

    default boolean hasIssue() {
        return isWaiting();
    }

    default boolean hasWarning() {
        return needsUpdate();
    }

    default boolean hasError() {
        return isLinkLimited();
    }

    default boolean isWarning() {
        return needsUpdate();
    }

    default boolean hasBatteryWarning() {
        return needsUpdate();
    }

    default boolean isError() {
        return isLinkLimited();
    }

    default boolean hasBatteryError() {
        return isLinkLimited();
    }

    /** The details of the device's unit; null without a unit or before any were loaded. */
    default UnitDetails getDetails() {
        Unit unit = getUnit();
        return unit != null ? unit.getDetails() : null;
    }

    /** The controller of the device's network, through which commands reach it. */
    default CompositeController getController() {
        Network2 network = getNetwork();
        return network != null ? network.controller : null;
    }

    /**
     * The third firmware word of the advertisement, kept as the hardware revision: the version of
     * the add-on firmware (0 when none is reported).
     */
    default int getAddonFirmware() {
        return getHardwareRevision();
    }

    /** Whether the unit can be unpaired from here: a Bluetooth device that carries a unit id. */
    default boolean supportsRemote() {
        return isBluetooth() && hasUnitId();
    }
}
