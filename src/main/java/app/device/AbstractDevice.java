/*
 * Gives a device that is not a Bluetooth peer a fixed set of Device answers: not Bluetooth, not
 * connected, reachable, no firmware, the legacy variant and an unknown CPU. Only its network, unit
 * id, unit, address and fixture come from data, read from the unit it wraps. The address and
 * fixture fields take precedence over the unit's values when set. Most answers are final, so
 * subclasses can override only getNetwork, isSupported, name, getGateway, gatewayUnit, keepAlive
 * and toString.
 */
package app.device;


import model.Network2;
import app.bluetooth.gatt.BaseGateway;
import app.bluetooth.gatt.CpuType;

import android.bluetooth.BluetoothDevice;

import app.hue.HueDevice;

import app.model.FirmwareGrade;
import app.model.FirmwareVariant;
import app.model.Fixture;
import app.model.MacAddress;
import app.model.Unit;

public class AbstractDevice implements Device {

	/**
	 * May be null, since the no-argument constructor leaves it unset; every unit-derived answer
	 * then falls back to 0 or null.
	 */
	public Unit unit;
	public MacAddress address;
	public Fixture fixture;

	public AbstractDevice(Unit unit) {
		this.unit = unit;
	}

	@Override
	public Network2 getNetwork() {
		// The network is the unit's context field.
		return unit != null ? unit.context : null;
	}

	@Override
	public final boolean isReachable() {
		return true;
	}

	@Override
	public final int getUnitId() {
		// 0 stands for no unit, which makes hasUnitId false.
		return unit != null ? unit.deviceId : 0;
	}

	@Override
	public final BluetoothDevice getDevice() {
		return null;
	}

	@Override
	public final boolean isBluetooth() {
		return false;
	}

	@Override
	public final boolean isConnected() {
		return false;
	}

	@Override
	public final float getSignalQuality() {
		return 0;
	}

	@Override
	public final boolean needsUpdate() {
		return false;
	}

	@Override
	public final int getFirmwareVersion() {
		return 0;
	}

	@Override
	public final FirmwareVariant getFirmwareVariant() {
		return FirmwareVariant.FirmwareVariant_Legacy;
	}

	@Override
	public final boolean isLinkLimited() {
		return false;
	}

	@Override
	public final int checkNetworkCompatibility(Network2 network) {
		return 1;
	}

	@Override
	public final boolean canJoinNetwork() {
		return false;
	}

	@Override
	public final boolean canUpdateFirmware() {
		return false;
	}

	@Override
	public final int compareTo(Object another) {
		Device other = (Device) another;
		return 0;
	}

	/**
	 * False only for HueDevice subclasses; every other device reports itself supported.
	 */
	@Override
	public boolean isSupported() {
		return !(this instanceof HueDevice);
	}

	@Override
	public final boolean usesLongRange() {
		return false;
	}

	@Override
	public final FirmwareGrade getFirmwareGrade() {
		return null;
	}

	@Override
	public final int getProtocolVersion() {
		return 0;
	}

	@Override
	public final boolean hasExtendedFlag() {
		return false;
	}

	@Override
	public final int getUpdateState() {
		return 0;
	}

	@Override
	public final boolean isEnabled() {
		return false;
	}

	@Override
	public final Unit getUnit() {
		return unit;
	}

	@Override
	public String name() {
		return null;
	}

	@Override
	public final MacAddress getAddress2() {
		// An explicitly set address wins; otherwise the unit's address is used, or null when
		// neither exists.
		return address != null ? address : unit != null ? unit.address : null;
	}

	@Override
	public final boolean hasUnitId() {
		return getUnitId() > 0;
	}

	@Override
	public final boolean isReady() {
		return false;
	}

	@Override
	public final boolean isProvisioned() {
		return false;
	}

	@Override
	public final Fixture getFixture() {
		// Same precedence as getAddress2: the fixture field first, else the unit's mode.
		return fixture != null ? fixture : unit != null ? unit.mode : null;
	}

	@Override
	public final boolean isValid() {
		return false;
	}

	@Override
	public final int getRssi() {
		return 0;
	}

	@Override
	public final int getVendorFirmwareVersion() {
		return 0;
	}

	@Override
	public final CpuType getCpu() {
		return CpuType.CPU_unknown;
	}

	@Override
	public final int getHardwareRevision() {
		return 0;
	}

	/** No gateway controller runs over a device that is not a Bluetooth peer. */
	@Override
	public BaseGateway getGateway() {
		return null;
	}

	@Override
	public Unit gatewayUnit() {
		return null;
	}

	/** A device that is not a Bluetooth peer holds no connection, so none can go idle. */
	@Override
	public void keepAlive() {
	}

	@Override
	public String toString() {
		// Prints the raw address and fixture fields, so it can show null where getAddress2 or
		// getFixture would find the unit's values.
		return "AbstractDevice: unitID=" + getUnitId() + " address=" + address + " fixture=" + fixture;
	}

	public AbstractDevice() {
	}
	
}
