/*
 * Holds a code's display name, raw text, numeric format and a boolean flag; the constructor sets
 * both strings to the empty string, so a fresh instance never returns null from their getters. m
 * reads i - 1 as an action code and returns the initialized byte, the shared default, a new
 * instance, a builder, or a p0_2 table that includes IntValidator.EXTENDED_RANGE. getFormatCode
 * turns the stored format into a code from 1 to 5.
 */
package vision.barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.i0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p0_2;

public final class CodeDescriptor extends N_2 implements i0_2 {
  private static final CodeDescriptor defaultInstance;
  private String displayName;
  private boolean flagEnabled;
  private int format;
  private String rawText;

  public static CodeDescriptor getDefaultInstance() {
    return defaultInstance;
  }

  public CodeDescriptor() {
    String str = "";
    this.displayName = str;
    this.rawText = str;
  }

  private int bitFields;
  /**
   * Starts at 2, and m writes 0 or 1 only on an unhandled action code, so action 0 on a fresh
   * instance reports 2.
   */
  private byte initialized = 2;

  static {
    CodeDescriptor codeDescriptor = new CodeDescriptor();
    defaultInstance = codeDescriptor;
    N_2.h(CodeDescriptor.class, defaultInstance);
  }

  @Override
  public final Object m(int i, N_2 message) {
    int action = i - 1;
    if (action != 0) {
      if (action == 2) {
        return new p0_2(defaultInstance, "", new Object[]{"", "", "", IntValidator.EXTENDED_RANGE, "", ""});
      }
      if (action == 3) {
        return new CodeDescriptor();
      }
      if (action != 4) {
        if (action != 5) {
          // A null message stores 0 and a non-null one stores 1; either way the call returns null.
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

  public final String getRawText() {
    return this.rawText;
  }

  public final String getDisplayName() {
    return this.displayName;
  }

  // Maps the stored format 0..4 to 1..5; unknown values fall back to 1.
  public final int getFormatCode() {
    int i = this.format;
    int code = 1;
    if (i != 0) {
      if (i == 1) {
        return 2;
      }
      if (i == 2) {
        return 3;
      }
      // Format 3 takes the else branch and yields 4, format 4 keeps code 5, and any other value
      // such as 7 or -1 returns 1.
      if (i != 3) {
        code = 5;
        if (i != 4) {
          return 1;
        }
      } else {
        code = 4;
      }
    }
    return code;
  }
}
