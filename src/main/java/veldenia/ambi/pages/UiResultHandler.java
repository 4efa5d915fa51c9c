/*
 * Forwards a cloud result to the settings page on the main thread: mode 0 wraps code and object in
 * a ScanCallbackTask, and any other mode passes only the code to an IntActionTask.
 */
package veldenia.ambi.pages;

import app.bluetooth.ScanCallbackTask;
import app.cloud.network.ResultCallback;
import app.dispatch2.IntActionTask;
import veldenia.ambi.ui.Casa;

public final class UiResultHandler implements ResultCallback
{
  public final int mode;
  public final SettingsPage owner;

  public UiResultHandler(SettingsPage owner, int mode)
  {
    this.mode = mode;
    this.owner = owner;
  }

  @Override public final void onResult(int code, Object object)
  {
    switch (mode)
    {
    case 0:
      ((Casa)owner.requireActivity()).runOnUiThread(new ScanCallbackTask(owner, code, object, 4));
      break;

    default:
      ((Casa)owner.requireActivity()).runOnUiThread(new IntActionTask(owner, code, 2));
      break;
    }
  }
}
