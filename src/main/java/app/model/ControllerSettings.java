/*
 * Mutable set of controller options with fixed defaults, a field-by-field copy, JSON export and
 * value equality. copy starts from a default instance and then overwrites all twelve fields, so a
 * new field must be added to the constructor defaults and also to copy, toJson and equals.
 */
package app.model;


import app.log.DeviceLog;
import org.json.JSONException;
import org.json.JSONObject;

public final class ControllerSettings
{
	public int revision, payloadSize, visibilityTime, firmwareRestrictions;
	/**
	 * enableDebugMode is the only flag left at false by default.
	 */
	public boolean allowUnpair, allowFlickUnpair, allowAdminUnpair, allowUpdates, alwaysVisible, enableDebugMode;
	public float saturation;
	public RadioTxPower radioTxPower;

	public ControllerSettings()
	{
		revision = 1;
		payloadSize = 145;
		radioTxPower = RadioTxPower.RadioTxPowerDefault;
		saturation = 60;
		allowUnpair = true; 
		allowFlickUnpair = true; 
		allowAdminUnpair = true; 
		allowUpdates = true;
		alwaysVisible = true;
		visibilityTime = 15;
		firmwareRestrictions = 0;
	}

	/**
	 * radioTxPower is an enum constant and every other field is a primitive, so the copy shares no
	 * mutable state with the original.
	 */
	public final ControllerSettings copy()
	{
		ControllerSettings result = new ControllerSettings();
		result.revision = this.revision;
		result.payloadSize = this.payloadSize;
		result.radioTxPower = this.radioTxPower;
		result.saturation = this.saturation;
		result.allowUnpair = this.allowUnpair;
		result.allowFlickUnpair = this.allowFlickUnpair;
		result.allowAdminUnpair = this.allowAdminUnpair;
		result.allowUpdates = this.allowUpdates;
		result.enableDebugMode = this.enableDebugMode;
		result.alwaysVisible = this.alwaysVisible;
		result.visibilityTime = this.visibilityTime;
		result.firmwareRestrictions = this.firmwareRestrictions;
		return result;
	}

	public final JSONObject toJson()
	{
		JSONObject data = new JSONObject();
		try {
			data.put("revision", revision);
			data.put("payloadSize", payloadSize);
			data.put("saturation", saturation);
			data.put("allowUnpair", allowUnpair);
			data.put("allowFlickUnpair", allowFlickUnpair);
			data.put("allowAdminUnpair", allowAdminUnpair);
			data.put("allowUpdates", allowUpdates);
			data.put("alwaysVisible", alwaysVisible);
			data.put("enableDebugMode", enableDebugMode);
			data.put("visibilityTime", visibilityTime);
			// The enum is stored by ordinal, so reordering the RadioTxPower constants changes the
			// exported numbers.
			data.put("radioTxPower", radioTxPower.ordinal());
			data.put("firmwareRestrictions", firmwareRestrictions);
		} catch (JSONException exception)
		{
			// A failed put is logged and the object is still returned, holding the keys that were
			// written before the failure.
			DeviceLog.error(this+" export: "+exception, exception);
		}
		return data;
	}

	@Override
	public final boolean equals(Object other)
	{
		if (this == other) return true;
		if (!(other instanceof ControllerSettings)) return false;
		ControllerSettings settings = (ControllerSettings)other;
		// Every field except revision is compared, so two settings that differ only in revision
		// are equal.
		return 	!(this.saturation != settings.saturation || payloadSize != settings.payloadSize ||
				  this.radioTxPower != settings.radioTxPower || allowUnpair != settings.allowUnpair ||
			 	  allowFlickUnpair != settings.allowFlickUnpair || allowAdminUnpair != settings.allowAdminUnpair ||
				  allowUpdates != settings.allowUpdates || enableDebugMode != settings.enableDebugMode ||
				  alwaysVisible != settings.alwaysVisible || firmwareRestrictions != settings.firmwareRestrictions ||
				  visibilityTime != settings.visibilityTime);
	}
}
