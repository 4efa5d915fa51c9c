/*
 * Holds a label and a text string, both starting empty, with getters to read them and a static
 * accessor for the one default instance that is created at class load and passed to N_2.h. m reads
 * i - 1 as an action code and returns the initialized byte, that default, a new instance, a
 * builder, or a p0_2 field table, while unhandled codes record into the initialized byte whether
 * message was null.
 */
package vision.barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.i0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p0_2;

public final class NamePair extends N_2 implements i0_2 {
  private static final NamePair defaultInstance;

  public static NamePair getDefaultInstance() {
    return defaultInstance;
  }

  private int bitFields;
  /**
   * Reads 2 until m stores 0 or 1, and action 0 returns whichever value it holds.
   */
  private byte initialized = 2;
  private String label = "";
  private String text = "";

  static {
    NamePair namePair = new NamePair();
    defaultInstance = namePair;
    N_2.h(NamePair.class, defaultInstance);
  }

  @Override
  public final Object m(int i, N_2 message) {
    int action = i - 1;
    if (action != 0) {
      if (action == 2) {
        return new p0_2(defaultInstance, "", new Object[]{"", "", ""});
      }
      if (action == 3) {
        return new NamePair();
      }
      if (action != 4) {
        if (action != 5) {
          // Stores 0 for a null message and 1 otherwise, then returns null.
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

  public final String getLabel() {
    return this.label;
  }

  public final String getText() {
    return this.text;
  }
}
