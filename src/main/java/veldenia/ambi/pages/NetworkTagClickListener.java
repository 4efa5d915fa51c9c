/*
 * ActionHandler for a ConnectingPage. handle acts only when the view's tag is a Network2: it pops
 * the top fragment, stores that network in page.selectedUnit and starts connect. postStatus posts
 * a mode-2 DeferredAction with the text and flag to the UI thread.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.view.View;

import app.messaging.DeferredAction;
import veldenia.ambi.ui.Casa;

public final class NetworkTagClickListener implements ActionHandler {
    public final ConnectingPage page;

    public NetworkTagClickListener(ConnectingPage page) {
        this.page = page;
        }

    public void postStatus(String str, boolean b) {
        ConnectingPage page = this.page;
            Casa casa = (Casa) page.requireActivity();
            DeferredAction action = new DeferredAction(2, page, str, b);
            casa.runOnUiThread(action);

        }

    @Override
    public void handle(Casa activity, View view) {
        ConnectingPage page = this.page;
        Object tag = view.getTag();
        if (tag instanceof Network2) {
            activity.getSupportFragmentManager().popBackStack();

            page.selectedUnit = (Network2) tag;
            page.connect(activity);

            }

        }
}
