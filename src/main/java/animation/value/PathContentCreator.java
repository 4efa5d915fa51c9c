/*
 * Carries the animatable parts of a path shape: a transform, path data, fill, stroke, trim,
 * opacity, rotation, scale and offset. The constructor sets each of them once as a public final
 * field. The no-argument constructor leaves every part null. toContent ignores its arguments and
 * the fields and returns null.
 */
package animation.value;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.model.animatable.AnimatablePathValue;
import com.airbnb.lottie.model.animatable.AnimatableValue;
import com.airbnb.lottie.model.content.ContentModel;
import com.airbnb.lottie.model.layer.BaseLayer;

public final class PathContentCreator implements ContentModel {
    public final AnimatablePathValue shapeTransform;
    public final AnimatableValue pathData;
    public final AnimatableValueFactory fillData;
    public final SingleValueFactory strokeData;
    public final AnimatableValueFactory trimData;
    public final SingleValueFactory opacity;
    public final SingleValueFactory rotation;
    public final SingleValueFactory scale;
    public final SingleValueFactory offset;
    /**
     * Starts false and is not set anywhere in this class; it is the only field here that can
     * change.
     */
    public boolean hasCreated = false;

    public PathContentCreator() {
        // All nine parts are null here, so code that reads the fields has to check each one.
        this(null, null, null, null, null, null, null, null, null);
    }

    public PathContentCreator(AnimatablePathValue shapeTransform, AnimatableValue pathData, AnimatableValueFactory fillData, SingleValueFactory strokeData, AnimatableValueFactory trimData, SingleValueFactory opacity, SingleValueFactory rotation, SingleValueFactory scale, SingleValueFactory offset) {
        this.shapeTransform = shapeTransform;
        this.pathData = pathData;
        this.fillData = fillData;
        this.strokeData = strokeData;
        this.trimData = trimData;
        this.opacity = opacity;
        this.rotation = rotation;
        this.scale = scale;
        this.offset = offset;
    }

    @Override
    public final Content toContent(LottieDrawable lottieDrawable, LottieComposition composition, BaseLayer baseLayer) {
        return null;
    }
}
