/*
 * Presents a demo network's unit as a Bluetooth device connection that has no real device behind
 * it. The constructor copies the address, unit id, network, fixture and a network UUID from the
 * unit, and fixes the firmware grade, CPU type and version numbers. The overrides answer the
 * connection queries either with constant values or with fields of that unit.
 */
package app.demo;

import app.bluetooth.gatt.BtDeviceConnection;
import app.bluetooth.gatt.CpuType;
import errors.ErrorLog;
import app.model.Fixture;
import app.model.FirmwareGrade;
import app.model.MacAddress;
import app.model.Unit;
import app.model.Vendor;

import java.util.Locale;

// Device connection for a unit of a demo network; its values come from the unit itself.
public final class DemoDevice extends BtDeviceConnection {
    public FirmwareGrade firmwareGrade;
    public CpuType cpuType;

    public DemoDevice(Unit unit) {
        super(unit.address, unit.getCasa().bluetoothConnector);
        firmwareGrade = FirmwareGrade.FirmwareGradeExtended;
        cpuType = CpuType.CPU_nRF52;
        setUnit(unit);
        setUnitId(unit.deviceId);
        address = unit.address;

        // The network UUID is stored as hex; a missing or invalid value becomes 0
        network = unit.context;
        String uuid = unit.context.uuid;
        long networkUUID_val = 0L;
        if (uuid != null) {
            String trimmed = uuid.trim();
            if (!trimmed.isEmpty()) {
                try {
                    // Parsed as base 16, so a stored "1A" gives 26; anything that fails to parse
                    // leaves the value at 0 instead of failing the constructor.
                    networkUUID_val = Long.parseLong(trimmed, 16);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        this.networkUUID = networkUUID_val;
        this.legacyUuids = true;

        this.firmwareVersion = 9246;
        setFixture(unit.mode);
        this.protocolVersion = 11;
        // Derives a signal strength from the fixture id: Java's % keeps the sign, so id 21 gives 5
        // - 64 = -59, and any non-negative id lands in -64..-49.
        recordRssi(unit.mode.fixtureId % 16 - 64);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean timeoutIdle() {
        return false;
    }

    @Override
    public final boolean isConnectable() {
        return false;
    }

    @Override
    public final FirmwareGrade getFirmwareGrade() {
        return firmwareGrade;
    }

    @Override
    public final MacAddress getAddress2() {
        return unit != null ? unit.address : null;
    }

    @Override
    public final boolean hasUnitId() {
        return true;
    }

    @Override
    public final boolean isProvisioned() {
        return true;
    }

    @Override
    public final boolean usesLongRange() {
        var zone = unit.getCasa();
        // Long range is reported for every vendor except the one compared here, which is read from
        // the zone's app mode.
        return zone.appMode.vendor != Vendor.Occhio;
    }

    @Override
    public final Fixture getFixture() {
        return unit != null ? unit.mode : null;
    }

    @Override
    public final CpuType getCpu() {
        return cpuType;
    }

    @Override
    public final String toString() {
        Locale locale = Locale.US;
        return ErrorLog.wrap(unit.deviceId, "DemoDevice(unitID=", ")");
    }
}
