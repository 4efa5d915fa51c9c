/*
 * A fixture control that reports data type 20 and its own identifier and type strings, while both
 * constructors hand binary or JSON input to FixtureControl.
 */
package app.model;

import org.json.JSONObject;

import app.log.VarIntDataInput;

public final class WhiteColorBalanceControl extends FixtureControl
{

  @Override
  public final int getDataType()
  {
    return 20;
  }

  @Override
  public final String getIdentifier() {
    return "control_whiteColorBalance";
  }

  @Override
  public final String getType() {
    return "whitecolorbalance";
  }

  @Override
  public final int[] getIconResIds() {
    return new int[] { 2131492931 };
  }

  public WhiteColorBalanceControl(VarIntDataInput data) {
    super(data);
  }

  public WhiteColorBalanceControl(JSONObject src)
  {
    super(src);
  }
}
