/*
 * Handles a dialog button click by taking the entered text as the network's login password and
 * restarting synchronization. A NetworkLoadCallback then either completes the login or asks for
 * the password again.
 */
package app.model;

import model.Network2;

import android.content.DialogInterface;

import app.bluetooth.gatt.DoneCallback;

import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

public final class NetworkRenameListener implements DialogInterface.OnClickListener {
    public final DoneCallback callback ;
    public final boolean addNew ;
    public final int index ;
    public final KeyRole role ;
    public final Network2 network ;
    public final TextInputEditText nameField ;

    public NetworkRenameListener(Network2 network, TextInputEditText nameField, boolean addNew, KeyRole role, int index, DoneCallback callback) {
        this.network = network ;
        this.nameField = nameField ;
        this.addNew = addNew ;
        this.role = role ;
        this.index = index ;
        this.callback = callback ;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Network2 network = this.network ;
        String password = UiUtils.textOf(nameField) ;
        // A resync is requested when adding a new network or when the text differs from the stored
        // password; otherwise the flag keeps its value.
        if (addNew) network.resyncPending = true ;
        if (!Objects.equals(password, network.loginPassword)) {
            network.loginPassword = password ;
            network.resyncPending = true ;
        }
        network.revision = 0 ;
        // index + 1 goes to the callback, which passes it to askForPassword if this attempt does
        // not load.
        network.synchronize(new NetworkLoadCallback(network, role, callback, index + 1, addNew)) ;
    }
}
