/*
 * Renders an XY picker card: createView requires an XYPickerView and wraps it with the card in a
 * CacheHelper. bind clamps and scales the item's two values into a handle position, posts that
 * update to the picker's handle holder view, and sets the item's picker callback as the listener.
 * Because the update is posted, the handle moves later on the UI thread, while the listener is set
 * at once.
 */
package veldenia.ambi.ui.main.control.renderer;

import app.messaging.DeferredAction;

import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.check.ViewFinder;
import app.core.CacheHelper;

import veldenia.ambi.R;
import veldenia.ambi.core.view.XYPickerView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.control.items.XYControlItem;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.card.MaterialCardView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class XYControlRenderer extends Renderer<XYControlItem> {
  public CacheHelper binding;

  @Override
  public final View createView(final LayoutInflater inflater, final ViewGroup parent) {
    View root = inflater.inflate(2131493148, parent, false);
    int id = R.id.rgb_picker;
    XYPickerView rgbPicker = (XYPickerView) ViewFinder.find(root, id);
    if (rgbPicker == null) {
      String missingId = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    binding = new CacheHelper((MaterialCardView) root, 13, rgbPicker);

    return root;
  }

  @Override
  public final void bind(final ViewHolder holder, final Object object) {
    XYControlItem item = (XYControlItem) object;
    // values must hold at least two entries; for example, {0.375, 0.425} gives 0.375/0.75 = 0.5
    // and 1 - 0.425/0.85 = 0.5 before UiUtils.normalize, while x values above 0.75 clamp to 1 and
    // a y value of 0 becomes 1.
    float[] values = item.values;
    XYPickerView xyPicker = (XYPickerView)binding.value;
    // Scale x from [0, 0.75] and y from [0, 0.85] to picker fractions, y flipped
    float x = UiUtils.normalize(Math.min(Math.max(0.0F, values[0]), 0.75F) / 0.75F);
    float y = UiUtils.normalize(1.0F - Math.min(Math.max(0.0F, values[1]), 0.85F) / 0.85F);
    PointF point = new PointF(x, y);
    ((FrameLayout) xyPicker.handleHolder.rootView).post(new DeferredAction(xyPicker, point));
    ((XYPickerView)binding.value).listener = item.picker;
  }
}
