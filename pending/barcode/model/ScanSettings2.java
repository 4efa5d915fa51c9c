/*
 * Stores two z_2 values (origin and bounds), two strings, four float ratios and an int level, with
 * a bit mask for fields that were set. Only origin and bounds have setters. Each setter rejects
 * null first and then raises its bit: 2 for origin and 8 for bounds. newBuilder hands out a
 * ScanSettingsBuilder taken from the default instance.
 */
package barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.i0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.z_2;

public final class ScanSettings2 extends N_2 implements i0_2
{
    private static final ScanSettings2 DEFAULT_INSTANCE;

    private int bitField0_;
    private z_2 origin;
    private String name;
    private z_2 bounds;
    private float minRatio;
    private float maxRatio;
    private float centerRatio;
    private float quietZoneRatio;
    private int level;
    private String text;

    public ScanSettings2()
    {
        // Defaults are z_2.q for both z_2 fields, empty strings, minRatio and maxRatio 0.25,
        // centerRatio 0.5, quietZoneRatio 0.85 and level 1; the default instance carries the same
        // values.
        this.origin = z_2.q;
        this.name = "";
        this.bounds = z_2.q;
        this.minRatio = 0.25F;
        this.maxRatio = 0.25F;
        this.centerRatio = 0.5F;
        this.quietZoneRatio = 0.85F;
        this.level = 1;
        this.text = "";
    }

    public static ScanSettingsBuilder newBuilder()
    {
        return (ScanSettingsBuilder) DEFAULT_INSTANCE.d();
    }

    public static void setOrigin(ScanSettings2 scanSettings2, z_2 origin)
    {
        // getClass() throws NullPointerException on null before the mask or field changes, so a
        // failed call leaves the message as it was; setBounds follows the same order.
        origin.getClass();
        scanSettings2.bitField0_ |= 2;
        scanSettings2.origin = origin;
    }

    public static void setBounds(ScanSettings2 scanSettings2, z_2 bounds)
    {
        bounds.getClass();
        scanSettings2.bitField0_ |= 8;
        scanSettings2.bounds = bounds;
    }

    static
    {
        ScanSettings2 scanSettings2 = new ScanSettings2();
        DEFAULT_INSTANCE = scanSettings2;
        N_2.h(ScanSettings2.class, scanSettings2);
    }

    @Override
    public final Object m(int methodToInvoke, N_2 message)
    {
        switch (methodToInvoke - 1)
        {
            case 0:
                return (byte) 1;

            case 2:
                return new p0_2(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", "", "", "", ""});

            case 3:
                return new ScanSettings2();

            case 4:
                return new ScanSettingsBuilder(DEFAULT_INSTANCE);

            case 5:
                return DEFAULT_INSTANCE;

            default:
                return null;
        }
    }
}
