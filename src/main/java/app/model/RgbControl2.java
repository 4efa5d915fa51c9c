/*
 * A fixture control for colour given as an xy pair, which packs both coordinates into one integer
 * of bitLength bits.
 */
package app.model;

import android.graphics.PointF;

import org.json.JSONObject;

import app.log.VarIntDataInput;

public final class RgbControl2 extends FixtureControl
{
	public static final int INDEX_NONE = 0;

	  @Override
	  public final int getDataType() {
	    return 5;
	  }

	  public final int packXY(float x, float y) {
	    int b = this.bitLength / 2;
	    int dw = (1 << b) - 1;
	    // Each coordinate gets half the bits, is scaled to 0..dw and is masked; with bitLength 16,
	    // x 0.5 and y 1.0 give 128 << 8 | 255 = 33023.
	    return (dw & Math.round(x * dw)) << b | dw & Math.round(y * dw);
	  }

	  public final PointF unpackXY(int xy) {
	    int b = this.bitLength / 2;
	    int dw = (1 << b) - 1;
	    // Reverses packXY: 33023 with bitLength 16 gives about (0.502, 1.0).
	    return new PointF(((xy >> b) & dw) / (float) dw, (xy & dw) / (float) dw);
	  }

	  @Override
	  public final String getIdentifier() {
	    return "control_rgb";
	  }

	  @Override
	  public final String getType() {
	    return "xy";
	  }

	  @Override
	  public final int[] getIconResIds() {
	    return new int[] { 2131492931, 2131492931, 2131492928 };
	  }

	  public RgbControl2(VarIntDataInput data) {
	    super(data);
	  }

	  public RgbControl2(JSONObject src) {
	    super(src);
	  }
}
