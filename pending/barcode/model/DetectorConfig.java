/*
 * Carries a z_2 region, an int mode, a float scale, an H0_2 extras value and an enabled flag,
 * alongside a bit mask. No setter exists in this class, so values come from the constructor
 * defaults, which the registered default instance also carries.
 */
package barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.H0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.i0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.z_2;
import vision.barcode.proto.BarcodeConfigBuilder;

public final class DetectorConfig extends N_2 implements i0_2
{
    private static final DetectorConfig DEFAULT_INSTANCE;

    private int bitField0_;
    private z_2 region;
    private int mode;
    private float scale;
    private H0_2 extras;
    private boolean enabled;

    public DetectorConfig()
    {
        // Defaults are region z_2.q, mode 1, scale 0.75 and enabled true; extras stays null
        // because the constructor never assigns it.
        this.region = z_2.q;
        this.mode = 1;
        this.scale = 0.75F;
        this.enabled = true;
    }

    static
    {
        DetectorConfig detectorConfig = new DetectorConfig();
        DEFAULT_INSTANCE = detectorConfig;
        N_2.h(DetectorConfig.class, detectorConfig);
    }

    @Override
    public final Object m(int methodToInvoke, N_2 message)
    {
        switch (methodToInvoke - 1)
        {
            case 0:
                return (byte) 1;

            case 2:
                return new p0_2(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", ""});

            case 3:
                return new DetectorConfig();

            // Shares BarcodeConfigBuilder as its builder type with DetectionBundle, DetectionList,
            // ModelInfo and BarcodeFeatures.
            case 4:
                return new BarcodeConfigBuilder(DEFAULT_INSTANCE);

            case 5:
                return DEFAULT_INSTANCE;

            default:
                return null;
        }
    }
}
