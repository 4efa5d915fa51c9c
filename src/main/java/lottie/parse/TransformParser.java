/*
 * Reads a transform object from Lottie JSON into a PathContentCreator. Each recognised key is read
 * with the parser suited to its value: the anchor's nested "k" keyframes, and a position that may
 * be keyframed or split into x and y. Scale keyframes are read as percentages. Rotation, opacity,
 * start and end opacity, skew and skew axis follow. After the object is read, anchor, position,
 * rotation, scale, skew and skew axis are set to null when static and holding their default, so
 * only values that change something reach the creator.
 */
package lottie.parse;

import android.graphics.PointF;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;
import java.util.List;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatablePathValue;
import com.airbnb.lottie.value.Keyframe;
import com.airbnb.lottie.value.ScaleXY;
import animation.value.AnimatableSplitDimensionPath;
import com.airbnb.lottie.model.animatable.AnimatableValue;
import animation.value.AnimatableValueFactory;
import animation.value.PathContentCreator;
import animation.value.SingleValueFactory;

import app.check.AnimatableValueReader;

public abstract class TransformParser {
    /**
     * selectName returns the position in this table, so "a" is 0 and "sa" is 9; the switch below
     * relies on this exact order.
     */
    public static final JsonReader.Options transformKeys = JsonReader.Options.of("a", "p", "s", "rz", "r", "o", "so", "eo", "sk", "sa");
    /**
     * Inside the anchor object only "k" (index 0) is read; every other name is skipped.
     */
    public static final JsonReader.Options keyframeKeys = JsonReader.Options.of("k");
    
    public static PathContentCreator parseTransform(JsonReader reader, LottieComposition composition) throws IOException {
        // The object is entered only when the next token starts one, and the matching endObject
        // below uses the same flag so the braces stay balanced.
        boolean isAnimated = reader.peek() == JsonReader.Token.BEGIN_OBJECT;
        
        if (isAnimated) {
            reader.beginObject(); // Begin object for animated transform
        }
        
        AnimatablePathValue k4BD = null;           // anchor point (a)
        SingleValueFactory promoteSing = null;  // rotation (r, rz)
        SingleValueFactory promoteSing2 = null; // skew axis (sa)
        AnimatableValueFactory promoteSing3 = null; // opacity (o)
        SingleValueFactory promoteSing4 = null; // start opacity (so)
        SingleValueFactory promoteSing5 = null; // end opacity (eo)
        SingleValueFactory promoteSing6 = null; // skew (sk)
        AnimatableValueFactory promoteSplit = null; // scale (s)
        // The creator takes these in another order: anchor, position, scale, rotation, opacity,
        // start opacity, end opacity, skew, then skew axis.
        AnimatableValue promoteBlend = null; // position (p)
        
        while (reader.hasNext()) {
            int key = reader.selectName(transformKeys);
            
            switch (key) {
                case 0: { // "a" — anchor point (keyframes)
                    // The anchor is wrapped in its own object, entered and closed around the "k"
                    // lookup; an anchor object without "k" leaves the anchor null.
                    reader.beginObject(); // Begin nested object
                    while (reader.hasNext()) {
                        int innerKey = reader.selectName(keyframeKeys);
                        if (innerKey != 0) {
                            reader.skipName();
                            reader.skipValue();
                        } else {
                            k4BD = KeyframeParser.parseKeyframes(reader, composition);
                        }
                    }
                    reader.endObject(); // End nested object
                    break;
                }
                
                case 1: { // "p" — position
                    // Returns either keyframed points or an x/y split path; the split form is kept
                    // by the clean-up below even when static.
                    promoteBlend = KeyframeParser.parseAnimatedProperty(reader, composition);
                    break;
                }
                
                case 2: { // "s" — scale
                    // Scale keyframes read with ValueParsers.scaleParser
                    List easedValue = KeyframeListParser.parse(
                        reader, 
                        composition, 
                        1.0F,
                        ValueParsers.scaleParser, 
                        false
                    );
                    // With a factor of 1.0, scaleParser returns just the percentages divided by
                    // 100, so a stored [50, 50] becomes 0.5 by 0.5.
                    promoteSplit = new AnimatableValueFactory(4, easedValue);
                    break;
                }
                
                case 3: { // "rz" — rotation around the z-axis
                    // Adds the warning each time "rz" is met; the value is then stored as the
                    // plain rotation, replacing any rotation read earlier.
                    composition.addWarning("Lottie doesn't support 3D layers.");
                    // Falls through: the value is read as the rotation
                }
                
                case 4: { // "r" — rotation
                    // Rotation always ends up with at least one keyframe: an empty list gets a
                    // default one, and a first keyframe without a start value is replaced by it.
                    promoteSing = AnimatableValueReader.parseFloat(reader, composition, false);
                    // Check if list is empty, create default keyframe
                    List keyframes = promoteSing.getKeyframes();
                    if (keyframes.isEmpty()) {
                        // The default runs from 0 to 0 over frames 0 to the composition's end
                        // frame with no interpolator; since it holds 0, the static-zero check
                        // below can drop the rotation again.
                        Keyframe defaultKf = new Keyframe(
                            composition, 
                            Float.valueOf(0.0F), 
                            Float.valueOf(0.0F), 
                            null, 
                            0.0F, 
                            Float.valueOf(composition.getEndFrame())
                        );
                        keyframes.add(defaultKf);
                    } else if (((Keyframe) keyframes.get(0)).startValue == null) {
                        // First keyframe has no value
                        Keyframe defaultKf = new Keyframe(
                            composition, 
                            Float.valueOf(0.0F), 
                            Float.valueOf(0.0F), 
                            null, 
                            0.0F, 
                            Float.valueOf(composition.getEndFrame())
                        );
                        keyframes.set(0, defaultKf);
                    }
                    break;
                }
                
                case 5: { // "o" — opacity
                    // Opacity is read as integers; it is never dropped by the clean-up, and
                    // neither are start and end opacity.
                    promoteSing3 = AnimatableValueReader.parseInteger(reader, composition);
                    break;
                }
                
                case 6: { // "so" — start opacity
                    promoteSing4 = AnimatableValueReader.parseFloat(reader, composition, false);
                    break;
                }
                
                case 7: { // "eo" — end opacity
                    promoteSing5 = AnimatableValueReader.parseFloat(reader, composition, false);
                    break;
                }
                
                case 8: { // "sk" — skew
                    promoteSing6 = AnimatableValueReader.parseFloat(reader, composition, false);
                    break;
                }
                
                case 9: { // "sa" — skew axis
                    promoteSing2 = AnimatableValueReader.parseFloat(reader, composition, false);
                    break;
                }
                
                default: {
                    // Unmatched names come back as -1 and stay unread, so the name is skipped
                    // before its value.
                    reader.skipName();
                    reader.skipValue();
                    break;
                }
            }
        }
        
        if (isAnimated) {
            reader.endObject(); // End object
        }
        
        // Drop values that only hold their defaults
        
        // If anchor is static 0,0 → ignore
        if (k4BD != null) {
            if (k4BD.isStatic()) {
                Keyframe point = k4BD.getKeyframes().get(0);
                // PointF.equals(float, float) compares both coordinates exactly, so an anchor at
                // 0.001, 0 is kept.
                if (((PointF) point.startValue).equals(0.0F, 0.0F)) {
                    k4BD = null;
                }
            }
        }
        
        // If position is static 0,0 → ignore (split x/y positions are kept)
        if (promoteBlend != null) {
            // instanceof is checked first, so isStatic and the PointF cast are only tried on a
            // keyframed position, never on the split x/y form.
            if (!(promoteBlend instanceof AnimatableSplitDimensionPath) && promoteBlend.isStatic()) {
                Keyframe point = (Keyframe) promoteBlend.getKeyframes().get(0);
                if (((PointF) point.startValue).equals(0.0F, 0.0F)) {
                    promoteBlend = null;
                }
            }
        }
        
        // If rotation is static 0 → ignore
        if (promoteSing != null) {
            if (promoteSing.isStatic()) {
                Keyframe kf = (Keyframe) promoteSing.getKeyframes().get(0);
                Float val = (Float) kf.startValue;
                if (val.floatValue() == 0.0F) {
                    promoteSing = null;
                }
            }
        }
        
        // If scale is static 1,1 → ignore
        if (promoteSplit != null) {
            if (promoteSplit.isStatic()) {
                Keyframe kf = (Keyframe) promoteSplit.getKeyframes().get(0);
                ScaleXY scale = (ScaleXY) kf.startValue;
                // Example: "s": {"k": [100, 100]} reads as ScaleXY(1, 1) and is dropped here,
                // while [100, 50] is kept.
                if (scale.getScaleX() == 1.0F && scale.getScaleY() == 1.0F) {
                    promoteSplit = null;
                }
            }
        }
        
        // If skew is static 0 → ignore
        if (promoteSing6 != null) {
            if (promoteSing6.isStatic()) {
                Keyframe kf = (Keyframe) promoteSing6.getKeyframes().get(0);
                Float skew = (Float) kf.startValue;
                if (skew.floatValue() == 0.0F) {
                    promoteSing6 = null;
                }
            }
        }
        
        // If skew axis is static 0 → ignore (unless animated)
        if (promoteSing2 != null) {
            if (promoteSing2.isStatic()) {
                Keyframe kf = (Keyframe) promoteSing2.getKeyframes().get(0);
                Float axis = (Float) kf.startValue;
                if (axis.floatValue() == 0.0F) {
                    promoteSing2 = null;
                }
            }
        }
        
        // Create and return PathContentCreator
        return new PathContentCreator(
            k4BD, 
            promoteBlend, 
            promoteSplit, 
            promoteSing, 
            promoteSing3, 
            promoteSing4, 
            promoteSing5, 
            promoteSing6, 
            promoteSing2
        );
    }
}
