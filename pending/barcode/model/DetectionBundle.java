/*
 * Declares a message whose only field besides a bit mask starting at 0 is an Object payload. Its m
 * passes p0_2 an array that lists the BarcodeFeatures, ModelInfo and DetectorConfig classes. Like
 * the other messages here, it registers one default instance at class load and serves numbered
 * requests through m.
 */
package barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.i0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p0_2;
import vision.barcode.proto.BarcodeConfigBuilder;

public final class DetectionBundle extends N_2 implements i0_2
{
    private static final DetectionBundle DEFAULT_INSTANCE;

    private int bitField0_ = 0;
    private Object payload;

    static
    {
        DetectionBundle detectionBundle = new DetectionBundle();
        DEFAULT_INSTANCE = detectionBundle;
        N_2.h(DetectionBundle.class, detectionBundle);
    }

    @Override
    public final Object m(int methodToInvoke, N_2 message)
    {
        switch (methodToInvoke - 1)
        {
            case 0:
                return (byte) 1;

            case 2:
                return new p0_2(DEFAULT_INSTANCE, "", new Object[]{"", "", BarcodeFeatures.class, ModelInfo.class, DetectorConfig.class});

            case 3:
                return new DetectionBundle();

            // The builder for this type is a BarcodeConfigBuilder, not a builder type of its own.
            case 4:
                return new BarcodeConfigBuilder(DEFAULT_INSTANCE);

            case 5:
                return DEFAULT_INSTANCE;

            default:
                return null;
        }
    }
}
