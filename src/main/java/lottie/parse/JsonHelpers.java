package lottie.parse;

import android.graphics.PointF;

import com.airbnb.lottie.parser.FloatParser;
import com.airbnb.lottie.parser.PointFParser;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

/**
 * Points and numbers as the animation json writes them, read with Lottie's own parsers.
 */
public abstract class JsonHelpers {

    /**
     * A point given as an array [x, y], an object {"x", "y"} or two bare numbers, both coordinates
     * multiplied by scale.
     */
    public static PointF readPoint(JsonReader reader, float scale) throws IOException {
        return PointFParser.INSTANCE.parse(reader, scale);
    }

    /** A number given bare or as the first element of an array. */
    public static float readFloat(JsonReader reader) throws IOException {
        return FloatParser.INSTANCE.parse(reader, 1.0F);
    }
}
