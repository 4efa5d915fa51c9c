/*
 * Holds two U_2 lists, entriesA and entriesB, that both start as the shared o0_2.s object. The
 * array m gives to p0_2 lists DetectionBundle.class twice. No method in this class adds to either
 * list, and m hands out a BarcodeConfigBuilder made around the default instance for code 5.
 */
package barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.U_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.i0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.o0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p0_2;
import vision.barcode.proto.BarcodeConfigBuilder;

public final class DetectionList extends N_2 implements i0_2
{
    private static final DetectionList DEFAULT_INSTANCE;

    private U_2 entriesA;
    private U_2 entriesB;

    public DetectionList()
    {
        // Both fields reference the same o0_2.s object, so constructing an instance creates no
        // list of its own until a field is replaced.
        U_2 emptyList = o0_2.s;
        this.entriesA = emptyList;
        this.entriesB = emptyList;
    }

    static
    {
        DetectionList detectionList = new DetectionList();
        DEFAULT_INSTANCE = detectionList;
        N_2.h(DetectionList.class, detectionList);
    }

    @Override
    public final Object m(int methodToInvoke, N_2 message)
    {
        switch (methodToInvoke - 1)
        {
            case 0:
                return (byte) 1;

            case 2:
                return new p0_2(DEFAULT_INSTANCE, "", new Object[]{"", DetectionBundle.class, "", DetectionBundle.class});

            case 3:
                return new DetectionList();

            case 4:
                return new BarcodeConfigBuilder(DEFAULT_INSTANCE);

            case 5:
                return DEFAULT_INSTANCE;

            default:
                return null;
        }
    }
}
