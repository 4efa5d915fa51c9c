/*
 * Dialog handler on UI: mode 0 shows nearby devices in the scanner fragment, and any other mode
 * opens the app's store listing with an ACTION_VIEW intent.
 */
package veldenia.ambi.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import veldenia.ambi.R;

public final class StoreLinkDialogListener
    implements DialogInterface.OnClickListener
{
    public final int mode;
    public final UI ui;


    public StoreLinkDialogListener(UI ui, int mode) {
        this.mode = mode;
        this.ui = ui;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                UI ui = this.ui;
                View view = ui.scannerFragment.getView();
                // With no scanner view, null is passed in place of the nearby-devices view.
                ui.showNearbyDevices(view != null ? view.findViewById(R.id.nearbyDevices) : null, ui.scannerFragment);
                return;
            }
        }

        Context context = this.ui.casa;
        // Any exception from building or starting the intent, such as ActivityNotFoundException
        // when no app can open it, shows a long toast and is otherwise swallowed.
        try {
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=veldenia.ambi"
            ));
            context.startActivity(launchIntent);
        } catch (Exception e) {
            Toast.makeText(context, "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
        }
    }
}
