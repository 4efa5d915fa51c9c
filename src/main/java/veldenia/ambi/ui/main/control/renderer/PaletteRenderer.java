/*
 * Renders one palette swatch: createView inflates the row and keeps a required ImageView and the
 * root layout in binding, and bind paints the ImageView and attaches click and long-click handlers
 * to the root. The root goes into the holder as the secondary view, so a tap anywhere on the row
 * reaches the handlers.
 */
package veldenia.ambi.ui.main.control.renderer;



import app.ui.listeners2.ItemClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.check.ViewFinder;
import app.core.DelegatingHolder;

import veldenia.ambi.R;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.pages.MultiHolder;
import veldenia.ambi.ui.main.control.items.PaletteItem;

import gesture.LongClickAction;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class PaletteRenderer extends Renderer<PaletteItem> {
  public DelegatingHolder binding;

  @Override
  public final View createView(final LayoutInflater inflater, final ViewGroup parent) {
    View root = inflater.inflate(2131493065, parent, false);
    int id = R.id.palette_color;
    ImageView paletteColor = (ImageView) ViewFinder.find(root, id);
    if (paletteColor == null) {
      String missingId = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    binding = new DelegatingHolder(
            (ConstraintLayout) root,
            paletteColor,
            (ConstraintLayout) root,
            8
    );

    return root;
  }

  @Override
  public final void bind(final ViewHolder holder, final Object object) {
    PaletteItem item = (PaletteItem) object;
    // The brightness field is passed straight to setBackgroundColor as the swatch's color int.
    int color = item.brightness;
    ((ImageView)binding.primary).setBackgroundColor(color);

    // Both handlers are rebuilt with the current item on every bind, and setting a listener
    // replaces the previous one, so a recycled row never keeps the handlers of its earlier item.
    MultiHolder multiHolder = item.palette;
    ((ConstraintLayout)binding.secondary).setOnClickListener(new ItemClickListener(multiHolder, 17, item));
    ((ConstraintLayout)binding.secondary).setOnLongClickListener(new LongClickAction(multiHolder, item, 1));
  }
}
