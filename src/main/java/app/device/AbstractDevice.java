package app.device;


import model.Network2;
import bluetooth.CpuType;

import android.bluetooth.BluetoothDevice;

import app.hue.HueDevice;

import model.FirmwareGrade;
import app.model.FirmwareVariant;
import app.model.Fixture;
import app.model.MacAddress;
import app.model.Unit;

/**
 * Base device backed by a Unit. Most getters are final and return fixed defaults, so subclasses
 * can only override getNetwork, isDevice and name. Getters that check unit for null return 0 or
 * null when it is unset.
 */
public class AbstractDevice implements Device {

	public Unit unit;
	public MacAddress address;
	public Fixture fixture;

	public AbstractDevice(Unit unit) {
		this.unit = unit;
	}

	@Override
	public Network2 getNetwork() {
		return unit.context;
	}

	@Override
	public final boolean isReachable() {
		return true;
	}

	@Override
	public final int getUnitId() {
		return unit != null ? unit.deviceId : 0;
	}

	@Override
	public final BluetoothDevice getBluetoothDevice() {
		return null;
	}

	@Override
	public final boolean isAvailable() {
		return false;
	}

	@Override
	public final boolean isConnected() {
		return false;
	}

	@Override
	public final float getSignal() {
		return 0;
	}

	@Override
	public final boolean isUpdating() {
		return false;
	}

	@Override
	public final int getVersion() {
		return 0;
	}

	@Override
	public final FirmwareVariant getFirmwareVariant() {
		return FirmwareVariant.FirmwareVariant_Legacy;
	}

	@Override
	public final boolean isLocked() {
		return false;
	}

	@Override
	public final int getRank(Network2 network) {
		return 1;
	}

	@Override
	public final boolean isDisabled() {
		return false;
	}

	@Override
	public final boolean isDirty() {
		return false;
	}

	@Override
	public final int compareTo(Object another) {
		// Every pair compares equal, so a stable sort keeps the insertion order. The cast still
		// throws ClassCastException for a non-Device argument.
		Device other = (Device) another;
		return 0;
	}

	@Override
	public boolean isDevice() {
		// This is false only for HueDevice instances.
		return !(this instanceof HueDevice);
	}

	@Override
	public final boolean isSelectable() {
		return false;
	}

	@Override
	public final FirmwareGrade getProfile() {
		return null;
	}

	@Override
	public final int getMode() {
		return 0;
	}

	@Override
	public final boolean isHidden() {
		return false;
	}

	@Override
	public final int getStateIndex() {
		return 0;
	}

	@Override
	public final boolean isInvalid() {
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
	public final MacAddress getAddress() {
		// Prefers the address set on this device and falls back to the unit's address. Returns
		// null when neither is set.
		return address != null ? address : unit != null ? unit.address : null;
	}

	@Override
	public final boolean isRegistered() {
		// A unit id of 0 means unregistered, and so does a missing unit, because getUnitId returns
		// 0 for it.
		return getUnitId() > 0;
	}

	@Override
	public final boolean isReady() {
		return false;
	}

	@Override
	public final boolean isGroup() {
		return false;
	}

	@Override
	public final Fixture getFixture() {
		// Same fallback order as getAddress: this device's fixture first, then unit.mode.
		return fixture != null ? fixture : unit != null ? unit.mode : null;
	}

	@Override
	public final boolean isLoaded() {
		return false;
	}

	@Override
	public final int getSlot() {
		return 0;
	}

	@Override
	public final int getCount() {
		return 0;
	}

	@Override
	public final CpuType getCpuType() {
		return CpuType.CPU_unknown;
	}

	@Override
	public final int getIndex() {
		return 0;
	}

	@Override
	public String toString() {
		return "AbstractDevice: unitID=" + unit.deviceId + " address=" + address + " fixture=" + fixture;
	}

	/**
	 * Leaves unit null.
	 */
	public AbstractDevice() {
	}
	
}
