/*
 * Builder subclass of J_2 that passes the given message to the J_2 constructor and defines nothing
 * further.
 */
package vision.barcode.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.J_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.i0_2;

public final class CodeDescriptorBuilder extends J_2 implements i0_2 {

  public CodeDescriptorBuilder(N_2 message) {
    super(message);
  }

}
