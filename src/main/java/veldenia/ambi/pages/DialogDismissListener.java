/*
 * Stops the IdentifyBlinker target whenever a dialog button is clicked. stop is called whatever
 * actionKind and the pressed button are.
 */
package veldenia.ambi.pages;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int actionKind;
    public final IdentifyBlinker target;

    public DialogDismissListener(IdentifyBlinker target, int actionKind) {
        this.actionKind = actionKind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        if(this.actionKind == 0) {
            this.target.stop();
        } else {
            this.target.stop();
        }

    }
}
