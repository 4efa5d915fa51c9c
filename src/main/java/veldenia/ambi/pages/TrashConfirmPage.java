/*
 * loadData puts a title and a trash button tagged "trash" in the toolbar, with this page as its
 * click handler. onClick branches on the view's tag: "trash" asks for confirmation and "back" pops
 * the back stack.
 */
package veldenia.ambi.pages;

import android.view.View;

import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

/**
 * Settings page with a trash action in the toolbar. Tapping it asks for confirmation, naming the
 * gateway network's name, before DialogActionListener runs.
 */
public class TrashConfirmPage extends GeneralSettingsPage {
    public static final int DEFAULT_ID = 0;

    @Override
    public final void loadData() {
        PageActionBar toolbar = obtainToolbarController();
        if (toolbar != null) {
            toolbar.setTitle(UiUtils.getString((Casa) requireActivity(), 2131821163));
            toolbar.showTrailingText("", "trash", UiUtils.loadDrawable(((Casa) requireActivity()).getResources(), 2131231125), this, Boolean.TRUE);
        }
    }

    @Override
    public final void onClick(View view) {
        if (view.getTag() == "trash") {
            // The message is formatted with gatewayState.name, so gatewayState must be set before
            // the trash button is tapped.
            showGatewayMessage(UiUtils.getString((Casa) requireActivity(), 2131822097), UiUtils.getFormattedString((Casa) requireActivity(), 2131822096, this.gatewayState.name), null, new DialogActionListener(3, this));
        } else if (view.getTag() == "back") {
            ((Casa) requireActivity()).getSupportFragmentManager().popBackStack();
        }
    }
}
