package veldenia.ambi.pages;

import app.bluetooth.gatt.DoneCallback;

/**
 * Calls setMode only on success: mode 0 passes 3, any other mode passes 5. Failure does
 * nothing.
 */
public final class AdminRoleCallback
  implements DoneCallback
{
  public final int mode;
  public final CellListFragment           owner;

  public AdminRoleCallback(CellListFragment owner, final int mode)
  {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public final void onDone(boolean success)
  {
    if (mode == 0)
    {
      BaseUnitPage t = owner;
      if (success)
      {
        t.setMode(3);
      }
    }
    else
    {
      BaseUnitPage t = owner;
      if (success)
      {
        t.setMode(5);
      }
    }
  }

}
