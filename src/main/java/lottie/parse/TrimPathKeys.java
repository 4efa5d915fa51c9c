/*
 * Name table; reordering it changes the indexes selectName returns.
 */
package lottie.parse;

import com.airbnb.lottie.parser.moshi.JsonReader;

public abstract class TrimPathKeys {
    public static final JsonReader.Options trimPathKeys = JsonReader.Options.of("s", "e", "o", "nm", "m", "hd");
}
