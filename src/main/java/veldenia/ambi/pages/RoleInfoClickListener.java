/*
 * Opens a rename dialog when a text label is clicked, but only if the related network grants the
 * manager role. The network comes from the owner's unit, or else from the first unit of the group.
 * The dialog is filled with the clicked text, the category, the unit and the group's units, then
 * passed to a DispatchConsumer.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.view.View;
import android.widget.TextView;

import app.model.Controllable;
import app.model.FixtureControl;
import app.model.KeyRole;
import app.model.Unit;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public final class RoleInfoClickListener
      implements View.OnClickListener
  {
    public final ControlListFragment owner;
    public final FixtureControl      category;
    public final Controllable        group;

    public RoleInfoClickListener(ControlListFragment owner, FixtureControl category, Controllable controllable)
    {
      this.owner = owner;
      this.category = category;
      this.group = controllable;
    }

    @Override
    public final void onClick(View view)
    {
      // Clicks on any other kind of view are ignored.
      if ((view instanceof TextView))
      {
        final CharSequence sequence = ((TextView)view).getText();
        Unit device = owner.device;
        Network2 network = null;
        if (device != null)
        {
          network = device.context;
        }
        // This fallback runs when the owner has no unit or the unit has no network. A null or
        // empty group list leaves network null, and no dialog is built.
        if (network == null)
        {
          List list = Collections.emptyList();
          if (group != null)
          {
            list = group.getUnits();
          }
          if ((list != null) && (!list.isEmpty()))
          {
            network = ((Unit) list.get(0)).context;
          }
        }

        RenameDialogFragment dialog = null;
        if ((network != null) && network.hasRole(KeyRole.RoleManager))
        {
          dialog = new RenameDialogFragment();
          dialog.name = sequence;
          dialog.control = category;
          dialog.unit = device;
          dialog.items = (group != null) ?
                  group.getUnits() :
                  Collections.emptyList();
        }

        // The consumer runs only when the dialog was built, so a missing network or role means the
        // click does nothing.
        Optional.ofNullable(dialog).ifPresent(
                new DispatchConsumer(1, owner));
      }
    }
  }
