/*
 * Renders a parameter row with a title and a value text: createView inflates the row, requires
 * both TextViews and stores them in a MultiHolder, and bind fills them from a
 * ParameterControlItem. The title view gets the item's clickListener, while the value view gets
 * the separate clickAction, so the two texts can react to taps differently. bind must follow
 * createView, since it reads binding directly.
 */
package veldenia.ambi.ui.main.control.renderer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.check.ViewFinder;

import veldenia.ambi.R;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.pages.MultiHolder;
import veldenia.ambi.ui.main.control.items.ParameterControlItem;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class ParameterControlRenderer extends Renderer<ParameterControlItem> {
  public MultiHolder binding;

  @Override
  public final View createView(final LayoutInflater inflater, final ViewGroup parent) {
    View root = inflater.inflate(2131493067, parent, false);
    int id = R.id.title_parameter;
    TextView titleParameter = (TextView) ViewFinder.find(root, id);
    if (titleParameter != null) {
      id = R.id.value_parameter;
      TextView valueParameter = (TextView) ViewFinder.find(root, id);
      if (valueParameter != null) {
        this.binding = new MultiHolder(
                (ConstraintLayout) root,
                titleParameter,
                valueParameter,
                9
        );

        return root;
      }
    }

    // id holds whichever lookup failed, because it is reassigned before each find; for example, if
    // the value view is absent, the message names value_parameter.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public final void bind(final ViewHolder holder, final Object object) {
    ParameterControlItem item = (ParameterControlItem) object;
    String title = item.title;
    TextView titleParameterText = (TextView)binding.primary;
    titleParameterText.setText(title);
    titleParameterText.setOnClickListener(item.clickListener);

    String subTitle = item.subtitle;
    TextView valueParameterText = (TextView)binding.secondary;
    valueParameterText.setText(subTitle);
    valueParameterText.setOnClickListener(item.clickAction);
  }
}
