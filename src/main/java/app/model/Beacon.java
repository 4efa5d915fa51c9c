/*
 * Holds one beacon's advertising settings and converts them to and from JSON. fromJson turns a
 * stored txPower position into a value through ControlTypes.table(9), and toJson turns it back
 * with ControlTypes.ToIndex. Export leaves out fields that are still at their defaults (null uuid,
 * zero numbers, txPower 1). copy duplicates every field, while equals compares sceneId and not the
 * scene object.
 */
package app.model;

import java.util.Objects;

import app.log.DeviceLog;
import org.json.JSONException;
import org.json.JSONObject;
import types.ControlTypes;

public final class Beacon {

	// ===========================================================================================
	//                                                    Fields
	// ===========================================================================================

	public String uuid;
	public int major;
	public int minor;
	public int power;
	/**
	 * 1 is the default; toJson omits it and toString prints it as BeaconTxPowerUndefined.
	 */
	public int txPower = 1;
	public boolean enabled;
	public int sceneId;
	/**
	 * Only copy sets this; fromJson fills sceneId alone and leaves scene null.
	 */
	public Scene scene;

	// ===========================================================================================
	//                                                    Methods
	// ===========================================================================================

	public final Beacon copy() {
		Beacon obj = new Beacon();

		obj.uuid = uuid;
		obj.major = major;
		obj.minor = minor;
		obj.txPower = txPower;
		obj.power = power;
		obj.enabled = enabled;

		// The same Scene reference is shared with the copy; only the field values are duplicated.
		obj.scene = scene;
		obj.sceneId = sceneId;

		return obj;
	}

	public static Beacon fromJson(JSONObject obj) {
		if (obj != null) {
			Beacon beacon = new Beacon();

			// A missing key leaves uuid null, which toJson then omits as well.
			beacon.uuid = obj.optString("uuid", null);
			beacon.major = obj.optInt("major");
			beacon.minor = obj.optInt("minor");
			beacon.power = obj.optInt("power");
			// The JSON value is a position in the table, and 0 is used when the key is absent.
			beacon.txPower = ControlTypes.table(9)[obj.optInt("txPower", 0)];
			beacon.enabled = obj.optBoolean("enabled");
			beacon.sceneId = obj.optInt("scene", 0);

			return beacon;
		}

		return null;
	}

	public final JSONObject toJson() {
		JSONObject obj = new JSONObject();

		try {
			if (uuid != null) {
				obj.put("uuid", uuid);
			}
			if (major != 0) {
				obj.put("major", major);
			}
			if (minor != 0) {
				obj.put("minor", minor);
			}
			if (power != 0) {
				obj.put("power", power);
			}
			if (txPower != 1) {
				obj.put("txPower", ControlTypes.ToIndex(txPower));
			}
			// enabled and scene are written every time, even when false or 0, unlike the fields
			// above.
			obj.put("enabled", enabled);
			obj.put("scene", sceneId);
		} catch (JSONException e) {
			DeviceLog.error(this + " export " + e, e);
		}

		return obj;
	}

	/**
	 * Clamps to the range -127..128: 200 becomes 128, -200 becomes -127, and 50 is kept as is.
	 */
	public final void setPower(int value) {
		if (value <= 128) {
			power = Math.max(value, -127);
		} else {
			power = 128;
		}
	}

	// ===========================================================================================
	//                                             java.lang.Object
	// ===========================================================================================

	@Override
	final public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (!(o instanceof Beacon)) {
			return false;
		}
		Beacon b = (Beacon) o;

		return Objects.equals(uuid, b.uuid) && major == b.major && minor == b.minor && power == b.power
			&& txPower == b.txPower && enabled == b.enabled && sceneId == b.sceneId;
	}

	@Override
	final public String toString() {
		String txPowerName;
		// Only values 1 to 9 get a name; any other txPower prints as "null". The measured value
		// shown is power.
		switch (txPower) {
		case 1:
			txPowerName = "BeaconTxPowerUndefined";
			break;
		case 2:
			txPowerName = "BeaconTxPowerPos4dBm";
			break;
		case 3:
			txPowerName = "BeaconTxPower0dBm";
			break;
		case 4:
			txPowerName = "BeaconTxPowerNeg4dBm";
			break;
		case 5:
			txPowerName = "BeaconTxPowerNeg8dBm";
			break;
		case 6:
			txPowerName = "BeaconTxPowerNeg12dBm";
			break;
		case 7:
			txPowerName = "BeaconTxPowerNeg16dBm";
			break;
		case 8:
			txPowerName = "BeaconTxPowerNeg20dBm";
			break;
		case 9:
			txPowerName = "BeaconTxPowerNeg30dBm";
			break;
		default:
			txPowerName = "null";
			break;
		}

		return "Beacon: enabled="
				+ enabled
				+ " uuid="
				+ uuid
				+ " major="
				+ major
				+ " minor="
				+ minor
				+ " txPower="
				+ txPowerName
				+ " measured="
				+ power
				+ " scene="
				+ scene;
	}
}
