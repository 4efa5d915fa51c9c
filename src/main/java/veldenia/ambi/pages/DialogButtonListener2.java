/*
 * Dismisses a dialog or clears a flag, chosen by the number given at construction: 0 and 1 dismiss
 * the dialog, 2 sets UiUtils.dialogActive to false and leaves the dialog open, and any other
 * number does not dismiss it.
 */
package veldenia.ambi.pages;

import android.content.DialogInterface;

import veldenia.ambi.util.UiUtils;

public final class DialogButtonListener2 implements DialogInterface.OnClickListener {
    public final int which;
    public DialogButtonListener2(int i) {
        this.which = i;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The stored field chooses the branch; the button index the dialog passes as which is not
        // read.
        switch (this.which) {
            case 0: {
                dialog.dismiss();
                return;
            }
            case 1: {
                dialog.dismiss();
                return;
            }
            case 2: {
                UiUtils.dialogActive = false;
                return;
            }
            default: {
                String string = UI.lastNetworkName;
                return;
            }
        }
    }
}
