/*
 * A dialog fragment whose dialogs are DelegatingDialog instances; for those it sets up the window
 * by style through the delegate instead of the base class.
 */
package app.ui2;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class DelegatingDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme() may return 0, and DelegatingDialog then replaces it with the theme attribute
        // from the context.
        return new DelegatingDialog(getContext(), getTheme());
    }

    @Override
    public final void setupDialog(Dialog dialog, int style) {
        if (dialog instanceof DelegatingDialog) {
            DelegatingDialog delegate = (DelegatingDialog) dialog;
            // Styles 1 and 2 request window feature 1 through the delegate. Style 3 adds window
            // flags 24 and then makes the same request. Any other style returns with no changes
            // and skips the base setup.
            if (style != 1 && style != 2) {
                if (style == 3) {
                    dialog.getWindow().addFlags(24);
                } else {
                    return;
                }
            }
            delegate.getDelegate().requestWindowFeature(1);
        } else {
            super.setupDialog(dialog, style);
        }
    }
}
