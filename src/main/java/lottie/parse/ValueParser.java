package lottie.parse;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

/**
 * Reads one value of an animated property from the json, scaled by scale where the value is a
 * length.
 */
public interface ValueParser {
    Object parse(JsonReader reader, float scale) throws IOException;
}
