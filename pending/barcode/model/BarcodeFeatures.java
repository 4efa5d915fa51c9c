/*
 * Declares an N_2 message with no instance fields. Its one default instance is registered through
 * N_2.h at class load, and m serves numbered requests, returning a BarcodeConfigBuilder for code
 * 5.
 */
package barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.i0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p0_2;
import vision.barcode.proto.BarcodeConfigBuilder;

public final class BarcodeFeatures extends N_2 implements i0_2
{
    private static final BarcodeFeatures DEFAULT_INSTANCE;

    static
    {
        BarcodeFeatures barcodeFeatures = new BarcodeFeatures();
        DEFAULT_INSTANCE = barcodeFeatures;
        N_2.h(BarcodeFeatures.class, barcodeFeatures);
    }

    @Override
    public final Object m(int methodToInvoke, N_2 message)
    {
        // Cases are offset by one: code 1 gives byte 1, code 4 a new instance and code 6 the
        // default, while code 2 falls through to null.
        switch (methodToInvoke - 1)
        {
            case 0:
                return (byte) 1;

            case 2:
                return new p0_2(DEFAULT_INSTANCE, "", null);

            case 3:
                return new BarcodeFeatures();

            case 4:
                return new BarcodeConfigBuilder(DEFAULT_INSTANCE);

            case 5:
                return DEFAULT_INSTANCE;

            default:
                return null;
        }
    }
}
