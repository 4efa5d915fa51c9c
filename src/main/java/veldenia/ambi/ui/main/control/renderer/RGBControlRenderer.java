/*
 * Renders a color picker card with a palette strip: createView requires a PaletteView and an
 * RGBPickerView and stores them with the card in binding. bind positions the picker handle from
 * the item's color values, sets the picker's listener and fills the palette list. The handle
 * update is posted to the handle holder's root view, so it runs later on the UI thread, after bind
 * has returned.
 */
package veldenia.ambi.ui.main.control.renderer;

import app.touch.PickerUpdateTask;

import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.check.ViewFinder;
import app.core.DelegatingHolder;

import veldenia.ambi.R;
import veldenia.ambi.core.view.PaletteView;
import veldenia.ambi.core.view.RGBPickerView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.control.items.RGBControlItem;

import com.google.android.material.card.MaterialCardView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class RGBControlRenderer extends Renderer<RGBControlItem> {
  public DelegatingHolder binding;

  @Override
  public final View createView(final LayoutInflater inflater, final ViewGroup parent) {
    View root = inflater.inflate(2131493077, parent, false);
    int id = R.id.recycler_palette;
    PaletteView recyclerPalette = (PaletteView) ViewFinder.find(root, id);
    if (recyclerPalette != null) {
      id = R.id.rgb_picker;
      RGBPickerView rgbPicker = (RGBPickerView) ViewFinder.find(root, id);
      if (rgbPicker != null) {
        this.binding = new DelegatingHolder(
                (MaterialCardView) root,
                recyclerPalette,
                rgbPicker,
                9
        );

        return root;
      }
    }

    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public final void bind(final ViewHolder holder, final Object object) {
    RGBControlItem item = (RGBControlItem) object;
    float[] colorValues = item.colorValues;
    RGBPickerView rgbPicker = (RGBPickerView)binding.secondary;
    float x = colorValues[0];
    // colorValues must hold at least two entries; x is used unchanged while the second value is
    // mapped. For example, 0.5 gives 0.5*0.8+0.1 = 0.5 and 0.25 gives 0.3, but any value at or
    // below 0 gives 0.05 and any value at or above 1 gives 0.95, not 0.1 and 0.9.
    float value = colorValues[1];
    // Squeeze the second coordinate into [0.05, 0.95]
    float y = value <= 0.0F ? 0.05F : value >= 1.0F ? 0.95F : value * 0.8F + 0.1F;
    PointF point = new PointF(x, y);
    ((FrameLayout) rgbPicker.handleHolder.rootView).post(new PickerUpdateTask(rgbPicker, point, item.colorMode));
    ((RGBPickerView)binding.secondary).listener = item.colorPicker;

    ((PaletteView)binding.primary).setItems(item.colorList);
  }
}
