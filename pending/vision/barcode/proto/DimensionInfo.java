/*
 * Carries a width and height, each written through a static setter that also sets that field's own
 * bit in bitFields, and read back through plain getters. One default instance is made at class
 * load and passed to N_2.h; newBuilder starts from it. m returns that default, new instances, a
 * DimensionInfoBuilder, or the initialized byte.
 */
package vision.barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.i0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p0_2;

public final class DimensionInfo extends N_2 implements i0_2 {
  private static final DimensionInfo defaultInstance;

  public static DimensionInfoBuilder newBuilder() {
    // The cast succeeds only if d() on the default instance returns a DimensionInfoBuilder;
    // anything else throws ClassCastException.
    return (DimensionInfoBuilder) defaultInstance.d();
  }

  public static void setWidth(DimensionInfo dimensionInfo, int width) {
    // Bit 1 marks width and bit 2 marks height, so after both setters bitFields is 3 even when the
    // values are 0; repeating a setter leaves the bits unchanged.
    dimensionInfo.bitFields |= 1;
    dimensionInfo.width = width;
  }

  public static void setHeight(DimensionInfo dimensionInfo, int height) {
    dimensionInfo.bitFields |= 2;
    dimensionInfo.height = height;
  }

  private int bitFields;
  private int height;
  private int width;
  private byte initialized = 2;

  static {
    DimensionInfo protoDimensionInfo = new DimensionInfo();
    defaultInstance = protoDimensionInfo;
    N_2.h(DimensionInfo.class, protoDimensionInfo);
  }

  @Override
  public final Object m(int i, N_2 message) {
    int action = i - 1;
    if (action != 0) {
      if (action == 2) {
        return new p0_2(defaultInstance, "", new Object[]{"", "", ""});
      }
      if (action == 3) {
        return new DimensionInfo();
      }
      if (action != 4) {
        if (action != 5) {
          // Unhandled codes store 0 for a null message or 1 otherwise, and action 0 later reports
          // that byte, or 2 if it was never stored.
          if (message == null) {
            this.initialized = (byte) 0;
          } else {
            this.initialized = (byte) 1;
          }
          return null;
        }
        return defaultInstance;
      }
      return new DimensionInfoBuilder(defaultInstance);
    }
    return Byte.valueOf(this.initialized);
  }

  public final int getWidth() {
    return this.width;
  }

  public final int getHeight() {
    return this.height;
  }
}
