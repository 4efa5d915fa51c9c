/*
 * Dialog button handler whose behaviour depends on kind: kinds 0 and 1 only dismiss, while any
 * other kind first rolls back the handler's key store when dismissOnClick is set and a store
 * exists.
 */
package veldenia.ambi.pages;

import android.content.DialogInterface;

import veldenia.ambi.pages.DialogActionHandler;
import app.model.KeyStore;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final DialogActionHandler handler;

    public DialogButtonListener(DialogActionHandler dialogActionHandler, int i) {
        this.kind = i;
        this.handler = dialogActionHandler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                this.handler.dismiss();
                return;
            case 1:
                this.handler.dismiss();
                return;
            default:
                DialogActionHandler dialogActionHandler = this.handler;
                // Rollback runs before dismiss; with no key store, or with dismissOnClick false,
                // the dialog just closes.
                if (dialogActionHandler.dismissOnClick && (dialogActionHandler.keyStore) != null) {
                    dialogActionHandler.keyStore.rollback();
                }
                dialogActionHandler.dismiss();
                return;
        }
    }
}
