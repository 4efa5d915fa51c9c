/*
 * Holds a title and a description, both set to the empty string by the constructor, with getters
 * and a static accessor for the default instance made at class load and passed to N_2.h. m reads i
 * - 1 as an action code and returns the initialized byte, the default, a new instance, a builder,
 * or a p0_2 table; other codes store whether message was null.
 */
package vision.barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.i0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p0_2;

public final class ValuePair extends N_2 implements i0_2 {
  private static final ValuePair defaultInstance;
  private String description;
  private String title;

  public static ValuePair getDefaultInstance() {
    return defaultInstance;
  }

  public ValuePair() {
    String str = "";
    this.title = str;
    this.description = str;
  }

  private int bitFields;
  /**
   * A fresh instance reports 2 through action 0 until an unhandled code overwrites this with 0 or
   * 1.
   */
  private byte initialized = 2;

  static {
    ValuePair valuePair = new ValuePair();
    defaultInstance = valuePair;
    N_2.h(ValuePair.class, defaultInstance);
  }

  @Override
  public final Object m(int i, N_2 message) {
    int action = i - 1;
    if (action != 0) {
      if (action == 2) {
        return new p0_2(defaultInstance, "", new Object[]{"", "", ""});
      }
      if (action == 3) {
        return new ValuePair();
      }
      if (action != 4) {
        if (action != 5) {
          // Null message stores 0, any other stores 1; the call itself always returns null on this
          // path.
          if (message == null) {
            this.initialized = (byte) 0;
          } else {
            this.initialized = (byte) 1;
          }
          return null;
        }
        return defaultInstance;
      }
      return new BarcodeConfigBuilder(defaultInstance);
    }
    return Byte.valueOf(this.initialized);
  }

  public final String getTitle() {
    return this.title;
  }

  public final String getDescription() {
    return this.description;
  }
}
