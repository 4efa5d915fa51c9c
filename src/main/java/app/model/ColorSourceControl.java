/*
 * Fixture control reporting data type 6, built by the superclass from either a binary reader or
 * JSON, with its own identifier and type strings.
 */
package app.model;

import app.log.VarIntDataInput;
import org.json.JSONObject;

public final class ColorSourceControl extends FixtureControl
{

	@Override
	public final int getDataType()
	{
		return 6;
	}

	public ColorSourceControl(VarIntDataInput parent)
	{
		super(parent);
	}

	public ColorSourceControl(JSONObject set) {
		super(set);
	}

	@Override
	public final String getIdentifier() {
		return "control_colorSource";
	}

	@Override
	public final String getType() {
		return "colorsource";
	}
}
