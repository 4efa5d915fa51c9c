/*
 * A fixture control that reports data type 12, its identifier and type strings and one icon,
 * leaving the parsing of binary or JSON input to FixtureControl.
 */
package app.model;

import org.json.JSONObject;

import app.log.VarIntDataInput;

public final class WhiteControl extends FixtureControl {

	public WhiteControl(VarIntDataInput data) {
	    super(data);
	  }

	  public WhiteControl(JSONObject json) {
	    super(json);
	  }

	  @Override
	  public final int getDataType() {
	    return 12;
	  }

	  @Override
	  public final String getIdentifier() {
	    return "control_white";
	  }

	  @Override
	  public final String getType() {
	    return "white";
	  }

	  @Override
	  public final int[] getIconResIds() {
	    return new int[] { 2131492931 };
	  }
}
