/*
 * Name table whose order fixes the indexes selectName returns.
 */
package lottie.parse;

import com.airbnb.lottie.parser.moshi.JsonReader;

public abstract class LayerKeys {
    public static final JsonReader.Options layerKeys = JsonReader.Options.of("nm", "ind", "ks", "hd");
}
