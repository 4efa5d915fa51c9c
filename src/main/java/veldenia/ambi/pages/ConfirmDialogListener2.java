/*
 * Handles a click on the network delete confirmation, in which the typed number must equal
 * expectedValue. On a match, a network without an id is only removed from the page, while one with
 * an id is handed to the cloud connector as a task. On a mismatch the confirmation is shown again.
 */
package veldenia.ambi.pages;


import model.Network2;
import android.content.DialogInterface;
import android.view.View;

import app.actions.TaggedDispatcher;
import app.dispatch.TaskDispatcher;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.ui.Casa;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;

public final class ConfirmDialogListener2 implements DialogInterface.OnClickListener {

    public final NetworkListPage fragment;
    public final TextInputEditText input;
    public final int expectedValue;
    public final Network2 item;
    public final View view;

    public ConfirmDialogListener2(NetworkListPage fragment, TextInputEditText input, int expectedValue, Network2 item, View view) {
        this.fragment = fragment;
        this.input = input;
        this.expectedValue = expectedValue;
        this.item = item;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        NetworkListPage frag = this.fragment;
        int value = UiUtils.parseInt(UiUtils.getText(input), 10);
        int expected = this.expectedValue;
        View cellView = this.view;
        // The typed value must match before the network is removed
        if (value == expected) {
            Network2 network = this.item;
            // Without an id no cloud call is made; the cell is just removed from the page.
            if (network.id != null) {
                Object tag = cellView.getTag();
                // The network is taken from the cell's tag rather than item. The task runs once
                // the connector is connected; if the tag has no id, the dispatcher gets result 8
                // directly.
                Network2 extracted = (Network2) tag;
                CloudConnector connector = ((Casa) frag.requireActivity()).cloudConnector;
                TaggedDispatcher dispatcher = new TaggedDispatcher(frag, 22, cellView);
                if (extracted != null && extracted.id != null) {
                    connector.executeWhenConnected(new TaskDispatcher(connector, extracted, dispatcher, 16));
                } else {
                    dispatcher.onResult(8, null);
                }
            } else {
                frag.removeNetworkCell(cellView);
            }
        } else {
            // The flag is cleared before the confirmation dialog is shown again for the same cell.
            UiUtils.dialogConfirmed = false;
            frag.confirmDeleteNetwork(cellView);
        }
    }
}
