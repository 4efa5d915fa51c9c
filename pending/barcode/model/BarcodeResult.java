/*
 * Holds a result message with three optional parts: a DaliListener, a ScanSettings2 and a
 * DetectionList, plus a bit mask recording which parts were set. The static setters each write one
 * field and raise its bit. newBuilder asks the shared default instance for a builder. m answers
 * numbered requests offset by one, returning a BarcodeResultBuilder for code 5.
 */
package barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.i0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p0_2;

public final class BarcodeResult extends N_2 implements i0_2
{
    private static final BarcodeResult DEFAULT_INSTANCE = new BarcodeResult();

    /**
     * Bit 1 marks detection and bit 2 marks settings; details has no setter in this class, so no
     * bit for it is ever raised here.
     */
    private int bitField0_;
    private DaliListener detection;
    private ScanSettings2 settings;
    private DetectionList details;

    public static BarcodeResultBuilder newBuilder()
    {
        return (BarcodeResultBuilder) DEFAULT_INSTANCE.d();
    }

    public static void setDetection(BarcodeResult barcodeResult, DaliListener daliListener)
    {
        barcodeResult.detection = daliListener;
        barcodeResult.bitField0_ |= 1;
    }

    public static void setSettings(BarcodeResult barcodeResult, ScanSettings2 scanSettings2)
    {
        barcodeResult.settings = scanSettings2;
        barcodeResult.bitField0_ |= 2;
    }

    static
    {
        N_2.h(BarcodeResult.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object m(int methodToInvoke, N_2 message)
    {
        switch (methodToInvoke - 1)
        {
            case 0:
                return (byte) 1;

            case 2:
                return new p0_2(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ""});

            case 3:
                return new BarcodeResult();

            case 4:
                return new BarcodeResultBuilder(DEFAULT_INSTANCE);

            case 5:
                return DEFAULT_INSTANCE;

            default:
                return null;
        }
    }
}
