/*
 * Reads a point-valued property from Lottie JSON. parseKeyframes accepts either an array of
 * keyframes or a single point. Each array element is read with the point parser at the device
 * scale and wrapped as a path keyframe; a single point becomes one keyframe. parseAnimatedProperty
 * reads an object holding such keyframes under "k" or separate "x" and "y" float values, and
 * returns whichever form was found.
 */
package lottie.parse;

import android.graphics.PointF;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.animation.keyframe.PathKeyframe;
import com.airbnb.lottie.model.animatable.AnimatablePathValue;
import com.airbnb.lottie.utils.Utils;
import com.airbnb.lottie.value.Keyframe;
import animation.value.AnimatableSplitDimensionPath;
import com.airbnb.lottie.model.animatable.AnimatableValue;
import animation.value.SingleValueFactory;

import app.check.AnimatableValueReader;

public abstract class KeyframeParser {
    /**
     * Index 0 is "k", 1 is "x" and 2 is "y"; these indexes drive the switch in
     * parseAnimatedProperty.
     */
    public static final JsonReader.Options pointKeys = JsonReader.Options.of("k", "x", "y");
    
    public static AnimatablePathValue parseKeyframes(JsonReader reader, LottieComposition composition) throws IOException {
        ArrayList keyframes = new ArrayList();
        
        if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
            reader.beginArray();
            
            while (reader.hasNext()) {
                // Passed on so the keyframe reader knows whether this element begins a JSON
                // object.
                boolean isStartToken = reader.peek() == JsonReader.Token.BEGIN_OBJECT; // Check if next element is object
                
                // Parse keyframe with ValueParsers.pointParser
                Keyframe keyframe = KeyframeReader.parse(
                    reader, 
                    composition, 
                    Utils.dpScale(),   // scale factor
                    ValueParsers.pointParser, 
                    isStartToken, 
                    false
                );
                
                // Wrap and add to list
                keyframes.add(new PathKeyframe(composition, keyframe));
            }
            
            reader.endArray();
            // Post-processing runs once, after the whole array has been read, so it sees every
            // keyframe together.
            KeyframeListParser.postProcess(keyframes);
        } else {
            // Single keyframe (non-animated)
            PointF point = JsonHelpers.readPoint(reader, Utils.dpScale());
            // Anything that is not an array is read as one point at the device scale, so the
            // result holds exactly one keyframe.
            keyframes.add(new Keyframe(point));
        }
        
        return new AnimatablePathValue(keyframes);
    }
    
    public static AnimatableValue parseAnimatedProperty(JsonReader reader, LottieComposition composition) throws IOException {
        // Reads either keyframes ("k") or separate "x"/"y" values
        
        boolean hasExpressions = false;
        AnimatablePathValue keyframes = null;     // Animated keyframes
        
        SingleValueFactory xValue = null;
        SingleValueFactory yValue = null;
        
        reader.beginObject();
        
        while (reader.peek() != JsonReader.Token.END_OBJECT) {
            // selectName gives -1 for names not in pointKeys without consuming them, which is why
            // the default case skips the name before its value.
            int key = reader.selectName(pointKeys);
            
            if (key != 0) { // Not "k" field
                switch (key) {
                    case 1: // "x" field
                        // A string in place of a number is an expression; it is skipped, and one
                        // warning is added after the object is read.
                        if (reader.peek() != JsonReader.Token.STRING) { // a string is an expression
                            xValue = AnimatableValueReader.parseFloat(reader, composition, true);
                        } else {
                            reader.skipValue();
                            hasExpressions = true;
                        }
                        break;
                        
                    case 2: // "y" field
                        if (reader.peek() != JsonReader.Token.STRING) {
                            yValue = AnimatableValueReader.parseFloat(reader, composition, true);
                        } else {
                            reader.skipValue();
                            hasExpressions = true;
                        }
                        break;
                        
                    default:
                        reader.skipName();
                        reader.skipValue();
                        break;
                }
            } else { // "k" field (keyframes)
                keyframes = parseKeyframes(reader, composition);
            }
        }
        
        reader.endObject();
        
        if (hasExpressions) {
            composition.addWarning("Lottie doesn't support expressions.");
        }
        
        // When "k" is present it wins over any "x" or "y" in the same object; otherwise the split
        // path is built even if one or both values stayed null.
        if (keyframes != null) {
            // Animated - use "k" field
            return keyframes;
        } else {
            // Static dimensioned - use x/y values
            return new AnimatableSplitDimensionPath(xValue, yValue);
        }
    }
}
