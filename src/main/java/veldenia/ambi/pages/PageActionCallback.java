/*
 * Completion callback that runs one of two follow-ups, chosen by the constructor used and recorded
 * in kind. Kind 0 opens a lamp page for a unit after a successful step. Kind 1 moves a
 * device-by-device upgrade forward and hands the remaining list back to the settings page. The
 * four shared fields hold different values for each kind.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.ble.SecureConnection;
import app.bluetooth.gatt.DoneCallback;
import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;
import app.log.SoftInputDialogFragment;
import app.model.Unit;

import java.util.ArrayList;

public final class PageActionCallback
  implements DoneCallback
{
  public final BaseScreenFragment owner;
  public final Fragment host;
  public final Object data;
  public final Object extra;
  public final int position;
  public final int kind;

  /**
   * For kind 0, data is the network, position is the unit id, host is the parent screen and extra
   * is the anchor view.
   */
  public PageActionCallback(BaseUnitPage owner, Network2 network, int unitId, BaseScreenFragment parent, View targetView)
  {
    kind = 0;
    this.owner = owner;
    this.data = network;
    this.position = unitId;
    this.host = parent;
    this.extra = targetView;
  }

  /**
   * For kind 1, data is the pending device list, host is the progress dialog, position is the
   * total count and extra is the device being upgraded.
   */
  public PageActionCallback(UnitSettingsPage owner, ArrayList<SecureConnection> devices, SoftInputDialogFragment dialog, int totalNumDevices, SecureConnection devToUpgrade)
  {
    kind = 1;
    this.owner = owner;
    this.data = devices;
    this.host = dialog;
    this.position = totalNumDevices;
    this.extra = devToUpgrade;
  }

  @Override
  public final void onDone(boolean success)
  {
    if (kind==0)
    {
      Unit unit;
      BaseUnitPage t = (BaseUnitPage)owner;

      if (success)
      {
        // Nothing opens on failure, when the owner is hidden, or when no unit has this id.
        if (t.isVisible())
        {
          unit = ((Network2)data).findUnitById(position);
          if (unit != null)
          {
            ((LampPage) (UI.openPage((Casa) t.requireActivity(),
                    "UnitPage",
                    LampPage.class,
                    true,
                    false,
                    (BaseScreenFragment) host,
                    (View) extra,
                    BaseScreenFragment.rectOf(400, 640)))).setUnit(unit, 1, null);
          }
        }
        else
        {
          return;
        }
      }
    }
    else
    {
      UnitSettingsPage t = (UnitSettingsPage) owner;
      ArrayList<SecureConnection> d = (ArrayList<SecureConnection>) data;

      // The head of the list is the device just attempted, so the list must not be empty here.
      d.remove(0);
      SoftInputDialogFragment dialog = (SoftInputDialogFragment)host;
      int totalNumDevices = position;

      if (success)
      {
        // Progress counts finished devices. With 3 in total and 2 left after the removal, the
        // message shows 1 of 3.
        dialog.setMessage(
          UiUtils.getFormattedString(
                  (Casa) t.requireActivity(),
                  R.string.upgrade_perform_progress,
                  totalNumDevices - d.size(),
                  totalNumDevices));
      }
      else
      {
        // A failed device goes back at the tail, so it is tried again after the others.
        d.add((SecureConnection)extra);
      }

      // This runs on both outcomes to continue the chain.
      t.upgradeNextDevice(d, totalNumDevices, dialog);
    }
  }

}
