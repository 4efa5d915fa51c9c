/*
 * Renders a button control row: createView inflates the row, looks up a Button and a TextView by
 * id and keeps both in the binding field, and bind later fills those views from a
 * ButtonControlItem. createView must run before bind, because bind reads binding without a null
 * check.
 */
package veldenia.ambi.ui.main.control.renderer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.check.ViewFinder;
import app.core.DelegatingHolder;

import veldenia.ambi.R;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.control.items.ButtonControlItem;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class ButtonControlRenderer extends Renderer<ButtonControlItem> {
  /**
   * Holds the views of the most recent createView call, and each call replaces it; bind reads this
   * field and never the holder argument.
   */
  public DelegatingHolder binding;

  @Override
  public final View createView(final LayoutInflater inflater, final ViewGroup parent) {
    View root = inflater.inflate(2131492900, parent, false);
    int id = R.id.button_activator;
    Button buttonActivator = (Button) ViewFinder.find(root, id);
    if (buttonActivator != null) {
      id = R.id.label_activator;
      TextView labelActivator = (TextView) ViewFinder.find(root, id);
      if (labelActivator != null) {
        this.binding = new DelegatingHolder(
                (ConstraintLayout) root,
                buttonActivator,
                labelActivator,
                7
        );

        return root;
      }
    }

    // Reached only when a lookup returned null; id is reassigned before each lookup, so it still
    // names the view that failed.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @Override
  public final void bind(final ViewHolder holder, final Object object) {
    ButtonControlItem item = (ButtonControlItem) object;
    String title = item.title;
    // The label gets the title and the click listener, while the button gets the subtitle and a
    // touch listener instead of a click listener.
    TextView buttonActivatorText = (TextView)binding.secondary;
    buttonActivatorText.setText(title);
    buttonActivatorText.setOnClickListener(item.clickListener);

    Button buttonActivator = (Button)binding.primary;
    buttonActivator.setText(item.subtitle);
    buttonActivator.setOnTouchListener(item.touchListener);
  }
}
