/*
 * Handles a dialog button click with one of two actions chosen by kind: kind 0 treats target as a
 * SceneTypeDialog and cancels its dialog, and any other kind treats target as a BluetoothConnector
 * and opens the system location settings from its activity. A target that does not match its kind
 * makes the cast throw ClassCastException.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

import java.util.UUID;

/**
 * Dialog button listener whose action depends on its kind.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    /*
    0 : cancels the SceneTypeDialog
    other : opens the location settings for the BluetoothConnector
    */
    public final Object target;

    public DialogClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }


    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object o = this.target;
        switch (kind) {
            case 0:
                SceneTypeDialog sceneDialog = (SceneTypeDialog) o;
                sceneDialog.requireDialog().cancel();
                break;
            default:
                UUID serviceUuid = BluetoothConnector.scanServiceUuid;
                BluetoothConnector connector = (BluetoothConnector) o;
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                // Request code 2 comes back with the result in that activity's onActivityResult.
                connector.activity.startActivityForResult(intent, 2);
                break;
        }
    }
}
