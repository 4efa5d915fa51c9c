/*
 * Renders a joystick control row: createView inflates the row, requires a JoystickView found by id
 * and wraps it with the root in binding, and bind gives the item's joystick callback to that view
 * as its move listener. bind depends on createView having set binding first.
 */
package veldenia.ambi.ui.main.control.renderer;

import app.core.DelegatingHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.check.ViewFinder;

import veldenia.ambi.R;
import veldenia.ambi.core.view.JoystickView;
import veldenia.ambi.core.view.recyclerView.renderer.Renderer;
import veldenia.ambi.ui.main.control.items.JoystickControlItem;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public class JoystickControlRenderer extends Renderer<JoystickControlItem> {
  public DelegatingHolder binding;

  @Override
  public final View createView(final LayoutInflater inflater, final ViewGroup parent) {
    View root = inflater.inflate(2131492980, parent, false);
    int id = R.id.joystick;
    JoystickView joystick = (JoystickView) ViewFinder.find(root, id);
    if (joystick == null) {
      // Fails at once with the resource name of the missing id, rather than returning a row that
      // bind could not use.
      String missingId = root.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    binding = new DelegatingHolder(
            joystick,
            12,
            (ConstraintLayout) root
    );

    return root;
  }

  @Override
  public final void bind(final ViewHolder holder, final Object object) {
    ((JoystickView)binding.contentView).setOnMoveListener(((JoystickControlItem) object).joystick);
  }
}
