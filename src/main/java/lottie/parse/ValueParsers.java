/*
 * Supplies six shared value readers chosen by the kind field: a color, a scaled float, a rounded
 * scaled float, a point, a point given as an array, object or bare numbers, and a percentage
 * scale. Each reads one JSON value and applies the caller's scale factor, except the color reader,
 * which ignores it.
 */
package lottie.parse;

import android.graphics.Color;
import android.graphics.PointF;

import com.airbnb.lottie.parser.moshi.JsonReader;
import com.airbnb.lottie.value.ScaleXY;

import java.io.IOException;

public final class ValueParsers implements ValueParser {
    
    public static final ValueParsers colorParser = new ValueParsers(0);
    public static final ValueParsers floatParser = new ValueParsers(1);
    public static final ValueParsers roundedFloatParser = new ValueParsers(2);
    public static final ValueParsers pointParser = new ValueParsers(3);
    public static final ValueParsers pointOrScalarParser = new ValueParsers(4);
    public static final ValueParsers scaleParser = new ValueParsers(5);
    
    /**
     * Values 0 to 5 pick the reader in parse; any other value falls to the scale case.
     */
    public final int kind;
    
    public ValueParsers(int kind) {
        this.kind = kind;
    }
    
    @Override
    public final Object parse(JsonReader reader, float scale) throws IOException {
        switch (kind) {
            case 0: // colorParser
                boolean isStart = reader.peek() == JsonReader.Token.BEGIN_ARRAY;
                // The color may come with or without brackets; the flag ensures endArray is only
                // called when beginArray was.
                if (isStart) reader.beginArray();
                
                double r = reader.nextDouble();
                double g = reader.nextDouble();
                double b = reader.nextDouble();
                double a;
                
                // A fourth number is alpha; without one it defaults to 1.0.
                if (reader.peek() == JsonReader.Token.NUMBER) {
                    a = reader.nextDouble();
                } else {
                    a = 1.0;
                }
                
                if (isStart) reader.endArray();
                
                // Components given in the range 0..1 are scaled to 0..255
                if (r <= 1.0 && g <= 1.0 && b <= 1.0) {
                    // Example: [1, 0.5, 0] becomes 255, 127.5 and 0, and alpha 1.0 becomes 255;
                    // the int casts truncate 127.5 to 127, giving opaque argb(255, 255, 127, 0).
                    r *= 255.0;
                    g *= 255.0;
                    b *= 255.0;
                    if (a <= 1.0) a *= 255.0;
                }
                
                return Color.argb(
                    (int)a, 
                    (int)r, 
                    (int)g, 
                    (int)b
                );
                
            case 1: // floatParser
                return JsonHelpers.readFloat(reader) * scale;
                
            case 2: // roundedFloatParser
                // Math.round goes to the nearest whole number, so 2.6 at scale 1 gives 3.
                return Math.round(JsonHelpers.readFloat(reader) * scale);
                
            case 3: // pointParser
                return JsonHelpers.readPoint(reader, scale);
                
            case 4: // pointOrScalarParser
                JsonReader.Token type = reader.peek();
                PointF point;
                
                // An array or an object is read as a point; bare numbers are read as x then y with
                // any further values skipped.
                if (type == JsonReader.Token.BEGIN_ARRAY || type == JsonReader.Token.BEGIN_OBJECT) { // array or object
                    point = JsonHelpers.readPoint(reader, scale);
                } else if (type == JsonReader.Token.NUMBER) { // bare numbers
                    // Bare numbers are taken as x then y, both multiplied by scale; the loop after
                    // them skips whatever values remain at the current level.
                    double x = reader.nextDouble();
                    double y = reader.nextDouble();
                    point = new PointF(
                        (float)x * scale,
                        (float)y * scale
                    );
                    // Skip remaining tokens
                    while (reader.hasNext()) {
                        reader.skipValue();
                    }
                } else {
                    // Strings, booleans, nulls and other tokens cannot form a point and raise this
                    // exception naming the token.
                    throw new IllegalArgumentException(
                        "Cannot convert json to point. Next token is ".concat(type.name())
                    );
                }
                return point;
                
            default: // scaleParser
                boolean isScaleStart = reader.peek() == JsonReader.Token.BEGIN_ARRAY;
                if (isScaleStart) reader.beginArray();
                
                // Example: [50, 200] at scale 1 gives ScaleXY(0.5, 2.0); a third value is skipped
                // by the loop below.
                float sx = (float)reader.nextDouble();
                float sy = (float)reader.nextDouble();
                
                // Skip any extra values
                while (reader.hasNext()) {
                    reader.skipValue();
                }
                
                if (isScaleStart) reader.endArray();
                
                return new ScaleXY(
                    sx / 100.0F * scale, 
                    sy / 100.0F * scale
                );
        }
    }
}
