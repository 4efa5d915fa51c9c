package app.check;

import animation.value.AnimatableValueFactory;
import animation.value.SingleValueFactory;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.parser.AnimatableValueParser;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

import lottie.parse.KeyframeListParser;
import lottie.parse.ValueParsers;

/**
 * Reads the animated number properties of an animation: floats through Lottie's own parser,
 * whole numbers (opacity) as rounded floats.
 */
public abstract class AnimatableValueReader {

    /** Float keyframes; isDp scales the values from dp to pixels. */
    public static SingleValueFactory parseFloat(JsonReader reader, LottieComposition composition, boolean isDp) throws IOException {
        return new SingleValueFactory(2, AnimatableValueParser.parseFloat(reader, composition, isDp).getKeyframes());
    }

    /** Whole-number keyframes, animated as integers. */
    public static AnimatableValueFactory parseInteger(JsonReader reader, LottieComposition composition) throws IOException {
        return new AnimatableValueFactory(0, KeyframeListParser.parse(reader, composition, 1.0F, ValueParsers.roundedFloatParser, false));
    }
}
