/*
 * Describes a lux sensor element of a fixture, built from JSON or from a var-int stream by
 * FixtureControl. It reports the fixed identifier "sensor_lux", the type "lux" and data type 21,
 * and marks itself read-only. Its JSON adds maxLux under "max" to what the base class exports.
 */
package app.model;

import app.log.DeviceLog;
import app.log.VarIntDataInput;
import org.json.JSONException;
import org.json.JSONObject;

public final class LuxSensorControl extends FixtureControl {

	// ===========================================================================================
	//                                                    Fields
	// ===========================================================================================

	public int maxLux;

	// ===========================================================================================
	//                                                 Constructors
	// ===========================================================================================

	public LuxSensorControl(JSONObject obj) {
		super(obj);
	}

	public LuxSensorControl(VarIntDataInput input) {
		super(input);
	}

	// ===========================================================================================
	//                                                 FixtureControl
	// ===========================================================================================

	@Override
	public final String getIdentifier() {
		return "sensor_lux";
	}

	@Override
	public final String getType() {
		return "lux";
	}

	@Override
	public final int getDataType() {
		return 21;
	}

	@Override
	public final boolean isReadOnly() {
		// The value is only reported, never set.
		return true;
	}

	@Override
	public final JSONObject toJson() {
		// If adding "max" fails, the error is logged and the base object is returned without it.
		JSONObject obj = super.toJson();
		try {
			obj.put("max", maxLux);
		} catch (JSONException e) {
			DeviceLog.error("failed to export details of control " + this, e);
		}
		return obj;
	}
}
