/*
 * Stateless static helpers for control screens. They turn a JSON array of value ranges into
 * numbered segment items, marked selected from current unit readings, and build a round outlined
 * swatch drawable from Casa's colors. They also choose display labels from a fixture, its units or
 * string resources.
 */
package app.ui.control;

import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RelativeCornerSize;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;


import android.content.res.ColorStateList;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.ui.main.control.items.SegmentControlItem;
import veldenia.ambi.util.UiUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.model.Controllable;
import app.model.FixtureControl;
import app.model.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ControlItemFactory {
    /**
     * Builds one SegmentControlItem per JSON object, numbered from 1, with its value (0 if absent)
     * and label (empty if absent). An item is selected when any unit state read through
     * fixtureControl lies in its inclusive min-max range: for min 10 and max 20, readings 5 and 15
     * select it. A null array gives an empty list.
     */
    public static List createSegmentItems(FixtureControl fixtureControl, Controllable controllable, Unit unit, JSONArray items) {
        boolean selected;
        if (items == null) {
            return Collections.emptyList();
        }
        LinkedList linkedList = new LinkedList();
        int i = 0;
        while (i < items.length()) {
            JSONObject item = items.optJSONObject(i);
            // A non-null unit replaces controllable for this and every later item, so only that
            // unit's getUnits are checked.
            if (unit != null) {
                controllable = unit;
            }
            // Without a controllable there are no readings, so the item stays unselected.
            if (controllable == null) {
                selected = false;
            } else {
                int min = item.optInt("min");
                int max = item.optInt("max");
                selected = false;
                for (Unit member : (List<Unit>) controllable.getUnits()) {
                    long readValue = fixtureControl.readValue(member.getState());
                    if (readValue >= min && readValue <= max) {
                        selected = true;
                    }
                }
            }
            linkedList.add(new SegmentControlItem(i + 1, item.optInt("value"), item.optString("label"), selected));
            i++;
        }
        return linkedList;
    }

    /**
     * All four corners are rounded and share one relative 0.5 size; the edges are plain.
     */
    public static MaterialShapeDrawable createSwatchDrawable(Casa casa) {
        // Rounded corners of relative size 0.5 on all four corners, and plain edges.
        ShapeAppearanceModel shapeAppearanceModel = ShapeAppearanceModel.builder()
                .setAllCorners(new RoundedCornerTreatment())
                .setAllEdges(new EdgeTreatment())
                .setAllCornerSizes(new RelativeCornerSize(0.5f))
                .build();
        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
        // Fill and outline take two different resource colors, looked up with no theme, and the
        // outline is 2 pixels wide.
        shapeDrawable.setFillColor(ColorStateList.valueOf(casa.getResources().getColor(2131100563, null)));
        int color = casa.getResources().getColor(2131100533, null);
        shapeDrawable.setStrokeWidth(2.0f);
        shapeDrawable.setStrokeColor(ColorStateList.valueOf(color));
        return shapeDrawable;
    }

    /**
     * Uses the fixture's own name unless useUnits is set and a controllable is given; then the
     * label is formatted from its units.
     */
    public static String getDisplayName(FixtureControl fixtureControl, Controllable controllable, boolean useUnits) {
        return (!useUnits || controllable == null) ? fixtureControl.getDisplayName() : Unit.formatLabel(fixtureControl, controllable.getUnits());
    }

    public static String getColorXYLabel(Casa casa, Controllable controllable, int index) {
        // Index 0 picks the X key and resource, 1 the Y ones; any other index throws
        // ArrayIndexOutOfBoundsException.
        String[] keys = {"control_colorX", "control_colorY"};
        int[] resourceIds = {2131820808, 2131820809};
        // With a controllable the label comes from its describe call; otherwise it is the plain
        // resource string.
        return controllable != null ? controllable.describe(resourceIds[index], casa, keys[index]) : UiUtils.getString(casa, resourceIds[index]);
    }

    public static String getHueSaturationLabel(Casa casa, Controllable controllable, int index) {
        // Same pairing as the X/Y labels: index 0 is hue, 1 is saturation.
        String[] keys = {"control_colorHue", "control_colorSaturation"};
        int[] resourceIds = {2131820805, 2131820806};
        return controllable != null ? controllable.describe(resourceIds[index], casa, keys[index]) : UiUtils.getString(casa, resourceIds[index]);
    }
}
