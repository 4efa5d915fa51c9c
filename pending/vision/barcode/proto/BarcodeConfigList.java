/*
 * Declares a message type whose only content is a list of configs, with one default instance
 * created at class load and passed to N_2.h. m takes i - 1 as an action code and returns 1 for
 * action 0, the default for 5, a new instance for 3, a builder for 4, a p0_2 table for 2, or null
 * otherwise.
 */
package vision.barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.U_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.i0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.o0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p0_2;

public final class BarcodeConfigList extends N_2 implements i0_2 {
  private static final BarcodeConfigList defaultInstance;

  static {
    BarcodeConfigList protoBarcodeConfigList = new BarcodeConfigList();
    defaultInstance = protoBarcodeConfigList;
    N_2.h(BarcodeConfigList.class, protoBarcodeConfigList);
  }

  /**
   * Every new instance starts with the same static o0_2.s reference, and the action 2 table
   * carries BarcodeConfig.class beside it.
   */
  private U_2 configs = o0_2.s;

  @Override
  public final Object m(int i, N_2 message) {
    int action = i - 1;
    if (action != 0) {
      if (action == 2) {
        return new p0_2(defaultInstance, "", new Object[]{"", BarcodeConfig.class});
      }
      if (action == 3) {
        return new BarcodeConfigList();
      }
      if (action != 4) {
        return action != 5 ? null : defaultInstance;
      }
      return new BarcodeConfigBuilder(defaultInstance);
    }
    return (byte) 1;
  }
}
