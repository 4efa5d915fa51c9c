/*
 * Declares a message type holding a flag word, a count and an options value, with one shared
 * default instance built at class load and passed to N_2.h. m takes i - 1 as an action code and
 * returns the constant 1, that default instance, a fresh instance, a builder seeded from the
 * default, or a p0_2 built from the default and a field table.
 */
package vision.barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.i0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.z_2;

public final class BarcodeConfig extends N_2 implements i0_2 {
  private static final BarcodeConfig defaultInstance;

  static {
    BarcodeConfig protoBarcodeConfig = new BarcodeConfig();
    defaultInstance = protoBarcodeConfig;
    N_2.h(BarcodeConfig.class, protoBarcodeConfig);
  }

  private int bitFlags;
  private int count;
  private z_2 options = z_2.q;

  @Override
  public final Object m(int i, N_2 message) {
    int action = i - 1;
    if (action != 0) {
      if (action == 2) {
        return new p0_2(defaultInstance, "", new Object[]{"", "", ""});
      }
      if (action == 3) {
        return new BarcodeConfig();
      }
      if (action != 4) {
        // Any action code without a branch, including negative ones, falls through to null here.
        return action != 5 ? null : defaultInstance;
      }
      return new BarcodeConfigBuilder(defaultInstance);
    }
    return (byte) 1;
  }
}
