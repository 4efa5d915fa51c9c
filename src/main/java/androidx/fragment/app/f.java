package androidx.fragment.app;

import androidx.activity.ComponentDialog;

import app.model.Controllable;
import veldenia.ambi.pages.DimmerView;

/**
 * The app's own task posted by DimmerView (not a library class). Kind 1: the panel was closed
 * (mode 7) before its dialog was made, so the dialog is cancelled as soon as it exists. Kind 2:
 * bind found the dialog view or its handler not ready yet, so the level listener is set up by
 * binding again once they are, on the main thread, where the dialog view is made (a bind here
 * could see the view before its parts); a panel that was closed or bound to another control
 * meanwhile is left alone.
 */
public final class f implements Runnable {
    public final DimmerView page;
    public final Object value;
    public final int kind;

    public f(DimmerView page, Object value, int kind) {
        this.page = page;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                ((ComponentDialog) this.value).cancel();
                return;
            case 2: {
                DimmerView page = this.page;
                Controllable control = (Controllable) this.value;
                if (page.mode == 7 || page.control != control || !DimmerView.dialogShowing) {
                    return;
                }
                page.casa.runOnUiThread(() -> page.bind(control, page.controlGroup));
                return;
            }
            default:
                throw new IllegalStateException("no dimmer task of kind " + this.kind);
        }
    }
}
