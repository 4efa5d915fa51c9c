package app.log;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.O_2;

import app.ui.ButtonSlot;
import app.ui2.ConfirmDialog;
import app.ui2.MessageDialog;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

/**
 * Dialog fragment built from dialogFactory that keeps UiUtils.dialogShowing in step with its
 * lifecycle and hides the keyboard on k1.
 */
public class SoftInputDialogFragment extends androidx.fragment.app.n_2 {
  public ButtonSlot dialogFactory;
  public boolean showKeyboard;

  public Casa casa;
  public MessageDialog dialog;

  public SoftInputDialogFragment() {}

  @Override
  public final Dialog A1(Bundle savedInstanceState) {
    // dialogFactory must be set before A1 is called.
    dialog = dialogFactory.create();

    // The show listener, which raises the keyboard, is attached only when showKeyboard is set.
    if (showKeyboard) {
      dialog.setOnShowListener(new SoftInputShowListener(this));
    }

    if (dialog.getWindow() != null) {
      // The window starts with the keyboard hidden and pans instead of resizing; any keyboard
      // comes only from the show listener.
      dialog.getWindow().setSoftInputMode(
          WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    return dialog;
  }

  @Override
  public final void D1(O_2 fm, String tag2) {
    throw null;
  }

  /**
   * Ignored while no dialog exists. The text view is updated only if it exists, but the message is
   * stored either way.
   */
  public final void setMessage(CharSequence message) {
    DeviceLog.info("XXX setMessage dialog=" + dialog + " message=" + message);
    if (dialog != null) {
      ConfirmDialog confirm = dialog.confirm;
      confirm.message = message;
      if (confirm.messageView != null) {
        confirm.messageView.setText(message);
      }
    }
  }

  @Override
  public final void c1() {
    super.c1();
    UiUtils.dialogShowing = false;
  }

  @Override
  public final void j1() {
    super.j1();

    MessageDialog dialog = (MessageDialog) v0;
    if (dialog != null) {
      dialog.setCanceledOnTouchOutside(false);
      if (dialog.getWindow() != null) {
        // Clearing both flags lets the dialog window take focus and keyboard input.
        dialog.getWindow()
            .clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      }
    }

    // Stays true from j1 until c1 or k1 resets it.
    UiUtils.dialogShowing = true;
  }

  @Override
  public final void k1() {
    super.k1();

    Casa activity = casa;
    androidx.fragment.app.w_2 fragment = activity.ui.currentFragment;
    View fragmentView = (fragment != null ? fragment.T : null);
    View fragmentRootView = fragmentView != null ? fragmentView.getRootView() : null;

    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    View focusedView = null;
    // The view tree is searched only when the input method is active; otherwise there is nothing
    // to hide.
    if (imm.isActive()) {
      DeviceLog.info("imm is active "+fragmentRootView);
      focusedView = findActiveView(imm, fragmentRootView);
    }
    DeviceLog.info(this+" onStop "+focusedView);
    if (focusedView != null) {
      UiUtils.hideSoftInput(focusedView, activity, null);
    }

    UiUtils.dialogShowing = false;
  }

  /**
   * Depth-first search that checks root before its children and returns the first view the input
   * method is active for, or null if there is none or root is null.
   */
  public static View findActiveView(InputMethodManager imm, View root) {
    if (root == null) {
      return null;
    }

    if (imm.isActive(root)) {
      DeviceLog.info("foundActiveView "+root);
      return root;
    }

    if (root instanceof ViewGroup) {
      ViewGroup g = ((ViewGroup) root);
      int n = g.getChildCount();
      for (int i = 0; i < n; i++) {
        View v = g.getChildAt(i);
        View r = findActiveView(imm, v);
        if (r != null) {
          if (r != v) {
            DeviceLog.info("foundActive View from "+v);
          }
          return r;
        }
      }
    }

    return null;
  }

  public SoftInputDialogFragment(int i) {}
}
