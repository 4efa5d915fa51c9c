package lottie.parse;

import android.graphics.PointF;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.airbnb.lottie.utils.MiscUtils;
import com.airbnb.lottie.value.Keyframe;

import java.io.IOException;

/**
 * Reads one keyframe of an animated property: its start frame ("t"), start and end values ("s",
 * "e"), easing control points ("o", "i"), hold flag ("h") and path control points ("to", "ti").
 */
public abstract class KeyframeReader {
    /**
     * Order gives the case numbers below.
     */
    public static final JsonReader.Options keyframeKeys = JsonReader.Options.of("t", "s", "e", "o", "i", "h", "to", "ti");
    public static final JsonReader.Options axisKeys = JsonReader.Options.of("x", "y");

    /** Easing control points further out than this are pulled back to it. */
    private static final float MAX_CONTROL_VALUE = 100.0F;

    /**
     * A keyframe that is not animated is one static value read by parser; a multi-dimensional one
     * may ease its x and y apart.
     */
    public static Keyframe parse(JsonReader reader, LottieComposition composition, float scale, ValueParser parser, boolean animated, boolean multiDimensional) throws IOException {
        if (!animated) {
            return new Keyframe(parser.parse(reader, scale));
        }
        PointF[] easeOut = new PointF[2];   // "o": one point, or separate x and y points
        PointF[] easeIn = new PointF[2];    // "i"
        PointF controlOut = null;
        PointF controlIn = null;
        float startFrame = 0.0F;
        Object startValue = null;
        Object endValue = null;
        boolean hold = false;
        PointF pathCp1 = null;
        PointF pathCp2 = null;

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.selectName(keyframeKeys)) {
                case 0:
                    startFrame = (float) reader.nextDouble();
                    break;
                case 1:
                    startValue = parser.parse(reader, scale);
                    break;
                case 2:
                    endValue = parser.parse(reader, scale);
                    break;
                case 3:
                    if (multiDimensional && reader.peek() == JsonReader.Token.BEGIN_OBJECT) {
                        easeOut = readAxisPoints(reader);
                    } else {
                        controlOut = JsonHelpers.readPoint(reader, 1.0F);
                    }
                    break;
                case 4:
                    if (multiDimensional && reader.peek() == JsonReader.Token.BEGIN_OBJECT) {
                        easeIn = readAxisPoints(reader);
                    } else {
                        controlIn = JsonHelpers.readPoint(reader, 1.0F);
                    }
                    break;
                case 5:
                    hold = reader.nextInt() == 1;
                    break;
                case 6:
                    pathCp1 = JsonHelpers.readPoint(reader, scale);
                    break;
                case 7:
                    pathCp2 = JsonHelpers.readPoint(reader, scale);
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        Keyframe keyframe;
        if (hold) {
            // A held keyframe keeps its start value until the next one.
            keyframe = new Keyframe(composition, startValue, startValue, new LinearInterpolator(), startFrame, null);
        } else if (controlOut != null && controlIn != null) {
            keyframe = new Keyframe(composition, startValue, endValue, interpolatorFor(controlOut, controlIn), startFrame, null);
        } else if (easeOut[0] != null && easeIn[0] != null) {
            keyframe = new Keyframe(composition, startValue, endValue, interpolatorFor(easeOut[0], easeIn[0]),
                    interpolatorFor(easeOut[1], easeIn[1]), startFrame, null);
        } else {
            keyframe = new Keyframe(composition, startValue, endValue, new LinearInterpolator(), startFrame, null);
        }
        keyframe.pathCp1 = pathCp1;
        keyframe.pathCp2 = pathCp2;
        return keyframe;
    }

    /**
     * An easing given per axis, {"x": [xOfX, xOfY], "y": [yOfX, yOfY]}: the control point of the x
     * curve and of the y curve. A single number serves both curves.
     */
    private static PointF[] readAxisPoints(JsonReader reader) throws IOException {
        float[] xs = {0.0F, 0.0F};
        float[] ys = {0.0F, 0.0F};
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.selectName(axisKeys)) {
                case 0:
                    readPair(reader, xs);
                    break;
                case 1:
                    readPair(reader, ys);
                    break;
                default:
                    reader.skipName();
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new PointF[]{new PointF(xs[0], ys[0]), new PointF(xs[1], ys[1])};
    }

    private static void readPair(JsonReader reader, float[] pair) throws IOException {
        if (reader.peek() == JsonReader.Token.NUMBER) {
            pair[0] = (float) reader.nextDouble();
            pair[1] = pair[0];
            return;
        }
        reader.beginArray();
        pair[0] = (float) reader.nextDouble();
        pair[1] = reader.peek() == JsonReader.Token.NUMBER ? (float) reader.nextDouble() : pair[0];
        while (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endArray();
    }

    /**
     * A cubic easing through the two control points, x within -1..1 and y within +-100; a curve
     * that would loop back on itself has its x values brought into 0..1.
     */
    private static Interpolator interpolatorFor(PointF out, PointF in) {
        out.x = MiscUtils.clamp(out.x, -1.0F, 1.0F);
        out.y = MiscUtils.clamp(out.y, -MAX_CONTROL_VALUE, MAX_CONTROL_VALUE);
        in.x = MiscUtils.clamp(in.x, -1.0F, 1.0F);
        in.y = MiscUtils.clamp(in.y, -MAX_CONTROL_VALUE, MAX_CONTROL_VALUE);
        try {
            return PathInterpolatorCompat.create(out.x, out.y, in.x, in.y);
        } catch (IllegalArgumentException e) {
            if ("The Path cannot loop back on itself.".equals(e.getMessage())) {
                return PathInterpolatorCompat.create(Math.min(out.x, 1.0F), out.y, Math.max(in.x, 0.0F), in.y);
            }
            return new LinearInterpolator();
        }
    }
}
