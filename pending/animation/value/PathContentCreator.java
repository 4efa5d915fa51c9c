package animation.value;

import animation.model.Content;
import animation.shape.ShapeData;
import animation.content.ContentFactory;

import app.map.BitmapDescriptor;
import app.ui.header.HeaderIconAnimator;
import app.ui.header.HeaderState;

/**
 * Holds the transform and style values of a shape path; any of them may be null.
 */
public final class PathContentCreator implements ContentFactory {
    public final BitmapDescriptor shapeTransform;
    public final AnimatableValue pathData;
    public final AnimatableValueFactory fillData;
    public final SingleValueFactory strokeData;
    public final AnimatableValueFactory trimData;
    public final SingleValueFactory opacity;
    public final SingleValueFactory rotation;
    public final SingleValueFactory scale;
    public final SingleValueFactory offset;
    public boolean hasCreated = false;

    /**
     * Leaves every value null.
     */
    public PathContentCreator() {
        this(null, null, null, null, null, null, null, null, null);
    }

    public PathContentCreator(BitmapDescriptor shapeTransform, AnimatableValue pathData, AnimatableValueFactory fillData, SingleValueFactory strokeData, AnimatableValueFactory trimData, SingleValueFactory opacity, SingleValueFactory rotation, SingleValueFactory scale, SingleValueFactory offset) {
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
    public final Content createContent(HeaderIconAnimator lottieDrawable, HeaderState baseLayer, ShapeData shapeData) {
        return null;
    }
}
