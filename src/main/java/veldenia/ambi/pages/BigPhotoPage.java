/*
 * Shows the project photo full size with one circle per control and marks which units are members
 * of the model's primary scene. drawPhotoShapes rebuilds the overlay from project.copyControls():
 * each circle's stroke and fill come from its unit's online state and level, and its selected flag
 * from scene membership. The unit and scene callbacks request a redraw through the inherited
 * refreshIfVisible. setupToolbarButtons adds the two selection icon buttons and a text button, and
 * refresh2 shows a help dialog that explains them.
 */
package veldenia.ambi.pages;


import veldenia.ambi.R;
import app.model.Scene;
import android.graphics.LightingColorFilter;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.TaggedDispatcher;
import app.core.DelegatingHolder;
import gesture.GestureCallbackAdapter;
import app.model.RegularScene;
import app.model.Subscription;
import app.model.Unit;
import app.touch.CircleStrokeView;
import veldenia.ambi.core.view.PhotoView;
import veldenia.ambi.core.view.ToolbarView;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import java.util.ArrayList;
import java.util.Objects;

public class BigPhotoPage extends PhotoPageBase implements Refreshable {

    public DelegatingHolder model;

    @Override
    public final void setupToolbarButtons() {
        super.setupToolbarButtons();
        // The title comes from the model's describeWithCount for the selected network; it is
        // skipped when no toolbar controller is available.
        PageActionBar page = obtainToolbarController();
        if (page != null) {
            page.setTitle(this.model.describeWithCount(selectedItem));
        }
        ToolbarView toolbar = findToolbarView();
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated setup calls from stacking duplicate buttons. The three
            // SelectionClickListener instances differ only by kind: 0 and 1 for the icon buttons,
            // 2 for the text button.
            toolbar.clearButtons();
            int cmd = 2131231055;
            Casa casa = (Casa) requireActivity();
            toolbar.addIconButton(UiUtils.getDrawable(cmd, casa), new SelectionClickListener(this, 0), UiUtils.getString(casa, R.string.art_select_all));
            int cmd2 = 2131231073;
            Casa casa3 = (Casa) requireActivity();
            toolbar.addIconButton(UiUtils.getDrawable(cmd2, casa3), new SelectionClickListener(this, 1), UiUtils.getString(casa3, R.string.deselect));
            Casa casa2 = (Casa) requireActivity();
            String cancelLabel = UiUtils.getString(casa2, 2131820672);
            SelectionClickListener listener = new SelectionClickListener(this, 2);
            toolbar.addTextButton(listener, cancelLabel);
        }
    }

    @Override
    public final void setupList(RecyclerView list) {
        // This page keeps its list hidden and works through the photo overlay alone.
        list.setVisibility(View.GONE);
    }

    @Override
    public final void drawPhotoShapes(PhotoView view) {
        view.setButtonVisibility(false);
        view.setImage(this.project.key.getPlaceholder());
        // The photo itself gets no tap handler (null first callback); the other two gesture slots
        // go to SelectionTouchListener.
        GestureCallbackAdapter adapter = new GestureCallbackAdapter(
            null, new SelectionTouchListener(this), new SelectionTouchListener(this)
        );
        view.setGestureListener(adapter);

        ((FrameLayout) view.binding.overlay).removeAllViews();
        // The static nextShapeId counter is reset together with the emptied overlay, before the
        // circles are recreated.
        PhotoView.nextShapeId.set(0);

        float density = getResources().getDisplayMetrics().density;
        // A 1dp stroke in pixels; e.g. density 2.75 gives round(2.75) = 3 px.
        int strokeWidth = Math.round(density * 1.0f);

        for (Subscription sub : (ArrayList<Subscription>) this.project.copyControls()) {
            int strokeColor;
            int fillColor;
            RectF bounds = sub.bounds;
            Unit target = sub.target;

            // Online units get a fully opaque stroke; offline or missing targets get
            // half-transparent white (alpha 0x80).
            if (target != null && target.online) {
                strokeColor = -0x1000000;
            } else {
                strokeColor = 0x80ffffff;
            }

            // Online units are filled with their colour, alpha taken from the level
            if (target != null && target.online) {
                float level = target.getAverageLevel();
                int base = target.getColorSourceType();
                int rgb = base & 0xffffff;
                // E.g. level 0.5 gives round(127.5) = 128, so alpha 0x80 over the unit's RGB;
                // offline or missing targets get fill 0, fully transparent.
                int alpha = Math.round(level * 255.0f) & 0xff;
                fillColor = (alpha << 24) | rgb;
            } else {
                fillColor = 0;
            }

            CircleStrokeView circle = view.createShapeView();
            // The circle's size comes from the bounds' width and its position from their top-left
            // corner; the height is not used.
            float size = bounds.width();
            float posX = bounds.left;
            float posY = bounds.top;
            circle.sizeScale = size;
            circle.positionX = posX;
            circle.positionY = posY;
            circle.setStrokeWidth(strokeWidth);
            circle.setStrokeColor(strokeColor);
            circle.setFillColor(fillColor);
            DelegatingHolder model = this.model;
            Unit unit = sub.target;
            Scene scene = (Scene) model.primary;
            // A circle starts selected when its unit is already a member of the primary scene.
            boolean selected = scene.hasMember(unit);
            circle.setSelected(selected);

            // Each circle gets its own gesture set: a tap dispatches kind 24 with the
            // subscription, and the other two slots get a UnitSelectionTouchListener bound to the
            // target unit.
            TaggedDispatcher tapCallback = new TaggedDispatcher(this, 24, sub);
            UnitSelectionTouchListener dragListener = new UnitSelectionTouchListener(this, target);
            UnitSelectionTouchListener longPressListener = new UnitSelectionTouchListener(this, target);
            GestureCallbackAdapter gestures = new GestureCallbackAdapter(
                tapCallback, dragListener, longPressListener
            );
            circle.setGestureListener(gestures);

            ((FrameLayout) view.binding.overlay).addView(circle);
        }
    }

    @Override
    public final void onUnitStateChanged(Unit item) {
        Scene scene = (Scene) this.model.primary;
        boolean isChecked = scene.hasMember(item);
        if (isChecked) {
            scene.addMember(item);
        }
        // refreshIfVisible posts nothing while the page is hidden.
        refreshIfVisible();
    }

    @Override
    public final void onClick(View v) {
        // Only a view whose tag is the "back" string leads back; other clicks do nothing.
        if (v.getTag() == "back") goBack();
    }

    @Override
    public final void refresh2() {
        int icon1 = 2131231055;
        // Help dialog: one text row, then five icon rows sharing UiUtils.iconFilter; the first two
        // rows use the same drawables as the toolbar's select and deselect buttons.
        GridHelpDialog dialog = GridHelpDialog.create((Casa) requireActivity(), this.parentScreen);
        dialog.addTextRow(2131820643, 2131821362);
        int icon3 = 2131231073;
        LightingColorFilter filter = UiUtils.iconFilter;
        dialog.addIconRow(icon1, 2131821372, filter);
        dialog.addIconRow(icon3, 2131821375, filter);
        dialog.addIconRow(2131231117, 2131821222, filter);
        dialog.addIconRow(2131231065, 2131821221, filter);
        dialog.addIconRow(2131231044, 2131821220, filter);
        Casa casa2 = (Casa) requireActivity();
        // Shown under the tag "BigPhotoHelp" on the activity's fragment manager.
        dialog.show(casa2.getSupportFragmentManager(), "BigPhotoHelp");
    }

    @Override
    public final void onRegularSceneChanged(RegularScene scene) {
        Scene holder = (Scene) this.model.primary;
        // Objects.equals makes this null-safe; despite its name, changed is true when the reported
        // scene equals the page's primary scene, and only then is a refresh requested.
        boolean changed = Objects.equals(holder, scene);
        if (changed) {
            refreshIfVisible();
        }
    }
}
