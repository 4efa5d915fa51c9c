/*
 * Declares a message with no instance fields that registers its default instance at class load and
 * answers m's numbered requests. Code 3 yields a p0_2 with a null object array, and code 5 a
 * BarcodeConfigBuilder rather than a builder of its own type.
 */
package barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.i0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p0_2;
import vision.barcode.proto.BarcodeConfigBuilder;

public final class ModelInfo extends N_2 implements i0_2
{
    private static final ModelInfo DEFAULT_INSTANCE;

    static
    {
        ModelInfo modelInfo = new ModelInfo();
        DEFAULT_INSTANCE = modelInfo;
        N_2.h(ModelInfo.class, modelInfo);
    }

    @Override
    public final Object m(int methodToInvoke, N_2 message)
    {
        switch (methodToInvoke - 1)
        {
            case 0:
                return (byte) 1;

            case 2:
                return new p0_2(DEFAULT_INSTANCE, "", null);

            case 3:
                return new ModelInfo();

            case 4:
                return new BarcodeConfigBuilder(DEFAULT_INSTANCE);

            case 5:
                return DEFAULT_INSTANCE;

            // Code 2 and any code outside 1 to 6 land here and return null.
            default:
                return null;
        }
    }
}
