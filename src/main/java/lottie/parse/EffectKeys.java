/*
 * Name tables for effect lists and effect entries, matched by index with selectName.
 */
package lottie.parse;

import com.airbnb.lottie.parser.moshi.JsonReader;

public abstract class EffectKeys {
    public static final JsonReader.Options effectKeys = JsonReader.Options.of("ef");
    public static final JsonReader.Options effectValueKeys = JsonReader.Options.of("ty", "v");
}
