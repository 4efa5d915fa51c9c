package lottie.parse;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.animation.keyframe.PathKeyframe;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.airbnb.lottie.value.Keyframe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the keyframes of an animated property: the object whose "k" holds either a list of
 * keyframes or one static value.
 */
public abstract class KeyframeListParser {
    public static final JsonReader.Options valueKeys = JsonReader.Options.of("k");

    /**
     * A property given as a string is an expression, which is not supported: it gives a warning
     * and no keyframes. A "k" array of numbers is one static value; any other array is a list of
     * keyframes, ended by postProcess.
     */
    public static List parse(JsonReader reader, LottieComposition composition, float scale, ValueParser parser, boolean multiDimensional) throws IOException {
        List keyframes = new ArrayList();
        if (reader.peek() == JsonReader.Token.STRING) {
            composition.addWarning("Lottie doesn't support expressions.");
            return keyframes;
        }
        reader.beginObject();
        while (reader.hasNext()) {
            if (reader.selectName(valueKeys) != 0) {
                reader.skipName();
                reader.skipValue();
                continue;
            }
            if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
                reader.beginArray();
                if (reader.peek() == JsonReader.Token.NUMBER) {
                    keyframes.add(KeyframeReader.parse(reader, composition, scale, parser, false, multiDimensional));
                } else {
                    while (reader.hasNext()) {
                        keyframes.add(KeyframeReader.parse(reader, composition, scale, parser, true, multiDimensional));
                    }
                }
                reader.endArray();
            } else {
                keyframes.add(KeyframeReader.parse(reader, composition, scale, parser, false, multiDimensional));
            }
        }
        reader.endObject();
        postProcess(keyframes);
        return keyframes;
    }

    /**
     * Each keyframe ends where the next one starts and, without an end value of its own, ends at
     * the next one's start value (a path keyframe then rebuilds its path). A last keyframe without
     * both values only marks the end and is dropped when others come before it.
     */
    public static void postProcess(List keyframes) {
        int size = keyframes.size();
        if (size == 0) {
            return;
        }
        for (int i = 0; i < size - 1; i++) {
            Keyframe keyframe = (Keyframe) keyframes.get(i);
            Keyframe next = (Keyframe) keyframes.get(i + 1);
            keyframe.endFrame = next.startFrame;
            if (keyframe.endValue == null && next.startValue != null) {
                keyframe.endValue = next.startValue;
                if (keyframe instanceof PathKeyframe) {
                    ((PathKeyframe) keyframe).createPath();
                }
            }
        }
        Keyframe last = (Keyframe) keyframes.get(size - 1);
        if ((last.startValue == null || last.endValue == null) && size > 1) {
            keyframes.remove(last);
        }
    }
}
