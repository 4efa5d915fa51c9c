/*
 * Holds its fragment so that, when the dialog is shown, it can use the fragment's casa to get the
 * input method manager and request the keyboard for whichever view in the fragment's current
 * dialog has focus.
 */
package app.log;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import errors.ErrorLog;

public final class SoftInputShowListener implements DialogInterface.OnShowListener {
  public final SoftInputDialogFragment fragment;

  public SoftInputShowListener(SoftInputDialogFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Shows the soft keyboard for the dialog's focused view once the dialog is shown.
   */
  @Override
  public final void onShow(DialogInterface dialog) {
    Dialog dialog2 = fragment.getDialog();
    if (dialog2 != null) {
      // Any exception, including one from a null casa or a missing service, is reported to
      // ErrorLog instead of propagating out of onShow.
      try {
        InputMethodManager inputManager = (InputMethodManager) fragment.casa.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(dialog2.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
      } catch (Exception exception) {
        ErrorLog.report("showSoftInput: ", exception, exception);
      }
    }
  }
}
