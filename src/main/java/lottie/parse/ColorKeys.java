/*
 * Name tables for JSON objects; selectName returns each name's index in its table, starting at 0.
 */
package lottie.parse;

import com.airbnb.lottie.parser.moshi.JsonReader;

public abstract class ColorKeys {
    public static final JsonReader.Options scaleKeys = JsonReader.Options.of("s", "a");
    public static final JsonReader.Options rangeKeys = JsonReader.Options.of("s", "e", "o", "r");
    public static final JsonReader.Options textStyleKeys = JsonReader.Options.of("fc", "sc", "sw", "t", "o");
}
