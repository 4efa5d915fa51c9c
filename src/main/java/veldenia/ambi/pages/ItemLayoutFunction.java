/*
 * Maps a Subscription, which holds bounds and an optional target unit, to a ColorState that
 * describes one item of a photo gallery layout. The border and fill colours come from whether the
 * unit is online, its average level and its colour source. The gesture callbacks are three
 * UserRowListeners of kinds 0 to 2 when the layout is editable, or a single one of kind 3 when it
 * is read-only. The index given at construction is passed into every state.
 */
package veldenia.ambi.pages;

import android.graphics.RectF;

import gesture.GestureCallbackAdapter;
import app.model.Subscription;
import app.model.Unit;
import app.state.ColorState;

import java.util.function.Function;

public final class ItemLayoutFunction implements Function {
    public final PhotoGalleryPage layout;
    public final int index;

    public ItemLayoutFunction(PhotoGalleryPage page, int i) {
        this.layout = page;
        this.index = i;
    }

    @Override
    public final Object apply(Object sub) {
        Subscription subscription = (Subscription) sub;
        RectF bounds = subscription.bounds;
        Unit unit = subscription.target;
        // Online units get an opaque black border, and offline or missing ones a white border at
        // 0x80 alpha.
        int borderColor = (unit != null && (unit!=null&&unit.online)) ? 0xFF000000 : 0x80FFFFFF;
        int fillColor = 0;
        if (unit != null && (unit!=null && unit.online)) {
            float level = unit.getAverageLevel();
            // The mask drops any alpha bits of the source colour, so only the level sets the
            // alpha.
            int baseColor = unit.getColorSourceType() & 0xFFFFFF;
            // A level of 0.5 gives round(127.5) = 128 = 0x80, so a source colour of 0x00FF00
            // becomes 0x8000FF00. Levels above 1 wrap around, for example 1.2 gives 306 & 0xFF =
            // 50.
            int alpha = Math.round(level * 255.0F) & 0xFF;
            fillColor = (alpha << 24) | baseColor;
        }

        GestureCallbackAdapter gestureCallbacks;
        if (!layout.isReadOnly()) {
            gestureCallbacks = new GestureCallbackAdapter(
                new UserRowListener(layout, unit, 0),
                new UserRowListener(layout, unit, 1),
                new UserRowListener(layout, unit, 2)
            );
        } else {
            gestureCallbacks = new GestureCallbackAdapter(
                new UserRowListener(layout, unit, 3),
                null,
                null
            );
        }

        // without a unit the id is derived from the item's geometry
        int round = Math.round(bounds.width() + bounds.left + bounds.top);
        // For example, width 40, left 10 and top 5 give an id of 55.
        int id = unit != null ? unit.deviceId : round;
        return new ColorState(id, bounds.width(), bounds.left, bounds.top, index, borderColor, fillColor, layout.shouldSkipUnit(unit), gestureCallbacks);
    }
}
