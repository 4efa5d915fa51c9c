/*
 * Keeps an ordered list of ContourPoints messages in a U_2 field that starts as the shared o0_2.s
 * list. addContours is the only method here that fills it. Before adding, it checks the list's p
 * flag, and when that flag is unset it swaps in a larger copy obtained from k. The add therefore
 * lands in that copy rather than in the list held before.
 */
package barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.U_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.i0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.o0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.q_2;

public final class ContourCollection extends N_2 implements i0_2
{
    private static final ContourCollection DEFAULT_INSTANCE;

    private U_2 contours;

    public ContourCollection()
    {
        this.contours = o0_2.s;
    }

    public static ContourCollectionBuilder newBuilder()
    {
        return (ContourCollectionBuilder) DEFAULT_INSTANCE.d();
    }

    public static void addContours(ContourCollection contourCollection, ContourPoints contourPoints)
    {
        U_2 contourList = contourCollection.contours;
        if (!((q_2) contourList).p)
        {
            // Replace the immutable list with a mutable copy of larger capacity
            U_2 grownList;
            // Sets the capacity of the copy: an empty list gets 10, otherwise the size doubles, so
            // a list of 4 contours is copied with room for 8.
            int q = contourList.size();
            if (q == 0)
            {
                q = 10;
            }
            else
            {
                q += q;
            }
            grownList = contourList.k(q);
            // The field must point at the copy before the add below, or the new element would go
            // into the old list.
            contourCollection.contours = grownList;
        }
        contourCollection.contours.add(contourPoints);
    }


    static
    {
        ContourCollection contourCollection = new ContourCollection();
        DEFAULT_INSTANCE = contourCollection;
        N_2.h(ContourCollection.class, contourCollection);
    }

    @Override
    public final Object m(int methodToInvoke, N_2 message)
    {
        switch (methodToInvoke - 1)
        {
            case 0:
                return (byte) 1;

            case 2:
                return new p0_2(DEFAULT_INSTANCE, "", new Object[]{"", ContourPoints.class});

            case 3:
                return new ContourCollection();

            case 4:
                return new ContourCollectionBuilder(DEFAULT_INSTANCE);

            case 5:
                return DEFAULT_INSTANCE;

            default:
                return null;
        }
    }
}
