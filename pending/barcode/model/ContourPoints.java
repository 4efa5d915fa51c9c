/*
 * Describes one contour as a float list of x values and a float list of y values, together with an
 * integer height and width, and records the scalars that were set in a bit mask. Each add method
 * copies its list into a larger I_2 when the list's p flag is unset, then passes the value to e,
 * so repeated calls on one instance keep working on the same field. The setters raise bit 1 for
 * height and bit 2 for width.
 */
package barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.I_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.N_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.S_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.i0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p0_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.q_2;

import java.util.Arrays;

public final class ContourPoints extends N_2 implements i0_2
{
    private static final ContourPoints DEFAULT_INSTANCE;

    private int bitField0_;
    private int height;
    private int width;
    /**
     * No method in this class writes extraValue or secondExtraValue, so on a freshly constructed
     * instance they hold 0.
     */
    private int extraValue;
    private int secondExtraValue;
    private S_2 xValues;
    private S_2 yValues;

    public ContourPoints()
    {
        // Both lists start as the same I_2.s object; each add method replaces only its own field,
        // so after its first copy a list no longer shares storage with the other.
        I_2 i2 = I_2.s;
        this.xValues = i2;
        this.yValues = i2;
    }

    public static ContourPointsBuilder newBuilder()
    {
        return (ContourPointsBuilder) DEFAULT_INSTANCE.d();
    }

    public static void setWidth(ContourPoints contourPoints, int i)
    {
        contourPoints.bitField0_ |= 2;
        contourPoints.width = i;
    }

    public static void addXValue(ContourPoints contourPoints, float f)
    {
        S_2 values = contourPoints.xValues;
        if (!((q_2) values).p)
        {
            // Replace the immutable list with a mutable copy of larger capacity
            int q = values.size();
            if (q == 0)
            {
                q = 10;
            }
            else
            {
                q += q;
            }
            // The copy keeps r from the old list and takes an array of length q, which
            // Arrays.copyOf pads with zeros, so a list of 5 values moves into a 10-slot array. If
            // q is below r, IllegalArgumentException is thrown before xValues is replaced.
            I_2 floatList = (I_2) values;
            if (q < floatList.r)
            {
                throw new IllegalArgumentException();
            }
            contourPoints.xValues = new I_2(Arrays.copyOf(floatList.q, q), floatList.r, true);
        }
        ((I_2) contourPoints.xValues).e(f);
    }

    public static void addYValue(ContourPoints contourPoints, float f)
    {
        S_2 values = contourPoints.yValues;
        if (!((q_2) values).p)
        {
            // Replace the immutable list with a mutable copy of larger capacity
            int q = values.size();
            if (q == 0)
            {
                q = 10;
            }
            else
            {
                q += q;
            }
            // Same growth rule and r check as addXValue, applied to yValues only.
            I_2 floatList = (I_2) values;
            if (q < floatList.r)
            {
                throw new IllegalArgumentException();
            }
            contourPoints.yValues = new I_2(Arrays.copyOf(floatList.q, q), floatList.r, true);
        }
        ((I_2) contourPoints.yValues).e(f);
    }

    public static void setHeight(ContourPoints contourPoints, int i)
    {
        contourPoints.bitField0_ |= 1;
        contourPoints.height = i;
    }

    static
    {
        ContourPoints contourPoints = new ContourPoints();
        DEFAULT_INSTANCE = contourPoints;
        N_2.h(ContourPoints.class, contourPoints);
    }

    @Override
    public final Object m(int methodToInvoke, N_2 message)
    {
        switch (methodToInvoke - 1)
        {
            case 0:
                return (byte) 1;

            case 2:
                return new p0_2(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", "", "", ""});

            case 3:
                return new ContourPoints();

            case 4:
                return new ContourPointsBuilder(DEFAULT_INSTANCE);

            case 5:
                return DEFAULT_INSTANCE;

            default:
                return null;
        }
    }
}
