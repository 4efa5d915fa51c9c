/*
 * Name table; selectName returns each name's position, so order matters.
 */
package lottie.parse;

import com.airbnb.lottie.parser.moshi.JsonReader;

public abstract class ShapeKeys {
    public static final JsonReader.Options shapeKeys = JsonReader.Options.of("nm", "p", "s", "hd", "d");
}
