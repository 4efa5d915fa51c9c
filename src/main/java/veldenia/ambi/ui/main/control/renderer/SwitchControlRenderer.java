/*
 * Renders a switch row: createView requires a ToggleButton and a label TextView and stores them in
 * a MultiHolder, and bind sets the label's title and click listener and then the toggle's state.
 * The checked-change listener is removed before setChecked and reattached afterwards, so restoring
 * a recycled row's stored state does not fire the item's listener as if the user had toggled it.
 * bind relies on createView having set binding.
 */
package veldenia.ambi.ui.main.control.renderer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.check.ViewFinder;

import veldenia.ambi.R;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.pages.MultiHolder;
import veldenia.ambi.ui.main.control.items.SwitchControlItem;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class SwitchControlRenderer extends Renderer<SwitchControlItem> {
  public MultiHolder binding;

  @Override
  public final View createView(final LayoutInflater inflater, final ViewGroup parent) {
    View root = inflater.inflate(2131493117, parent, false);
    int id = R.id.button_checkable;
    ToggleButton buttonCheckable = (ToggleButton) ViewFinder.find(root, id);
    if (buttonCheckable != null) {
      id = R.id.label_checkable;
      TextView labelCheckable = (TextView) ViewFinder.find(root, id);
      if (labelCheckable != null) {
        this.binding = new MultiHolder(
                (ConstraintLayout) root,
                buttonCheckable,
                labelCheckable,
                11
        );

        return root;
      }
    }

    // Reached only when a lookup returned null; id still holds the id of the view that failed, so
    // the error names it.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public final void bind(final ViewHolder holder, final Object object) {
    SwitchControlItem item = (SwitchControlItem) object;
    String title = item.title;
    TextView labelCheckableText = (TextView)binding.secondary;
    labelCheckableText.setText(title);
    labelCheckableText.setOnClickListener(item.clickListener);

    ((ToggleButton)binding.primary).setOnCheckedChangeListener(null);
    ((ToggleButton)binding.primary).setChecked(item.checked);
    ((ToggleButton)binding.primary).setOnCheckedChangeListener(item.checkedChangeListener);
  }
}
