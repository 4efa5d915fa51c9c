/*
 * Implements Q_2's b(int) as a membership test picked by the instance's value. The five constants
 * select fixed allowed ranges or defer to PrimaryNumberMapping and SecondaryNumberMapping; any
 * value other than 1, 2 or 3 accepts 0 to 2, as LOW_RANGE does.
 */
package vision.barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.Q_2;

import app.check.PrimaryNumberMapping;
import app.check.SecondaryNumberMapping;

public final class IntValidator implements Q_2 {
  public static final IntValidator LOW_RANGE = new IntValidator(0);
  public static final IntValidator EXTENDED_RANGE = new IntValidator(1);
  public static final IntValidator LIBRARY_CHECK_A = new IntValidator(2);
  public static final IntValidator LIBRARY_CHECK_B = new IntValidator(3);
  public static final IntValidator FALLBACK_RANGE = new IntValidator(4);
  public final int value;

  public IntValidator(int i) {
    this.value = i;
  }

  @Override
  public final boolean b(int i) {
    switch (this.value) {
      case 0:
        boolean valid = false;
        if (i == 0 || i == 1 || i == 2) {
          valid = true;
        }
        return valid;
      case 1:
        if (i != 0) {
          // Together with the i == 0 branch this accepts 0 through 4: 3 passes, while 5 and -1
          // fail.
          if (i == 1 || i == 2 || i == 3 || i == 4) {
            return true;
          }
          return false;
        }
        return true;
      case 2:
        // Cases 2 and 3 accept i exactly when the mapping returns nonzero for it, so a mapping
        // result of 0 means rejected.
        return PrimaryNumberMapping.toValue(i) != 0;
      case 3:
        return SecondaryNumberMapping.toValue(i) != 0;
      default:
        boolean fallbackValid = false;
        if (i == 0 || i == 1 || i == 2) {
          fallbackValid = true;
        }
        return fallbackValid;
    }
  }
}
