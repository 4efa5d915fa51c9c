/*
 * Builds its AlertDialog from dialogFactory and, when showKeyboard is set, asks for the keyboard
 * each time the dialog appears. On stop, it searches the current page's view tree for the view the
 * input method is serving and hides the keyboard from it. The public field casa must be set before
 * onStop, and before the dialog shows if showKeyboard is true, because both paths dereference it.
 */
package app.log;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.ui.dialog.ShapedDialogBuilder;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

/**
 * Dialog fragment built from dialogFactory that keeps UiUtils.dialogShowing in step with its
 * lifecycle and hides the keyboard on onStop.
 */
public class SoftInputDialogFragment extends androidx.fragment.app.DialogFragment {
  public ShapedDialogBuilder dialogFactory;
  /**
   * When true, a SoftInputShowListener is attached so the keyboard is requested for the focused
   * view every time the dialog is shown.
   */
  public boolean showKeyboard;

  public Casa casa;
  public AlertDialog dialog;

  public SoftInputDialogFragment() {}

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState) {
    // dialogFactory must be set before onCreateDialog is called.
    dialog = dialogFactory.create();

    if (showKeyboard) {
      dialog.setOnShowListener(new SoftInputShowListener(this));
    }

    if (dialog.getWindow() != null) {
      // The keyboard starts hidden, and when it does appear the window pans instead of resizing.
      dialog.getWindow().setSoftInputMode(
          WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    return dialog;
  }

  @Override
  public final void show(FragmentManager fm, String tag2) {
    // Adding the fragment with commitAllowingStateLoss lets show succeed even after the host state
    // is saved, but the add is not restored if that state is later reused.
    fm.beginTransaction().add(this, tag2).commitAllowingStateLoss();
  }

  /**
   * Only reaches a dialog already built by onCreateDialog; a call made earlier is logged and
   * otherwise dropped.
   */
  public final void setMessage(CharSequence message) {
    DeviceLog.info("XXX setMessage dialog=" + dialog + " message=" + message);
    if (dialog != null) {
      dialog.setMessage(message);
    }
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    UiUtils.dialogShowing = false;
  }

  @Override
  public final void onStart() {
    super.onStart();

    AlertDialog dialog = (AlertDialog) getDialog();
    if (dialog != null) {
      dialog.setCanceledOnTouchOutside(false);
      if (dialog.getWindow() != null) {
        // Clearing both flags makes the dialog window focusable and able to interact with the
        // input method.
        dialog.getWindow()
            .clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      }
    }

    // Stays true from onStart until onDestroyView or onStop resets it.
    UiUtils.dialogShowing = true;
  }

  @Override
  public final void onStop() {
    super.onStop();

    Casa activity = casa;
    // If there is no current page or it has no view, the root stays null, findActiveView returns
    // null, and the keyboard is left as it is.
    Fragment fragment = activity.ui.currentPage;
    View fragmentView = (fragment != null ? fragment.getView() : null);
    View fragmentRootView = fragmentView != null ? fragmentView.getRootView() : null;

    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    View focusedView = null;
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
   * Depth-first search that tests the root before its children and returns the first view, in
   * child order, for which imm.isActive(view) is true; a null root, or a tree with no active view,
   * gives null.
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
