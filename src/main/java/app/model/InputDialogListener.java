/*
 * Handles the positive button of two text-input dialogs, chosen by which constructor built the
 * listener. Kind 0 takes an email and password and starts a cloud login on the network. Kind 1
 * writes the entered text into a unit parameter and reports whether any text was given.
 */
package app.model;

import model.Network2;

import android.content.DialogInterface;

import app.bluetooth.gatt.DoneCallback;
import app.cloud.network.LoginTask;
import app.dispatch.TaskDispatcher;
import java.util.function.Consumer;

import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.util.UiUtils;

import com.google.android.material.textfield.TextInputEditText;

public final class InputDialogListener implements DialogInterface.OnClickListener {
    /**
     * 0 means the login dialog, 1 the parameter dialog; onClick treats any value other than 0 like
     * 1.
     */
    public final int kind;
    public final Object target;
    public final TextInputEditText input;
    public final Object other;
    public final Object callback;

    public InputDialogListener(Network2 target, TextInputEditText input, TextInputEditText other) {
        kind = 0;
        this.target = target;
        this.input = input;
        this.other = other;
        // No callback is given for the login dialog, so this field is null for kind 0.
        this.callback = null;
    }

    public InputDialogListener(Parameter target, TextInputEditText input, Unit other, Consumer callback) {
        kind = 1;
        this.target = target;
        this.input = input;
        this.other = other;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                Network2 network = (Network2) target;

                String s1 = UiUtils.getText(this.input);
                String s2 = UiUtils.getText((TextInputEditText) this.other);
                // The email is stored on the network even when empty or when login is not
                // attempted.
                network.lastEmail = s1;
                if (!s1.isEmpty() && !s2.isEmpty()) {
                    CloudConnector cloudConnector = network.domain.cloudConnector;
                    TaskDispatcher dispatcher = new TaskDispatcher(network, s1);

                    // The login runs only once the cloud connector is connected; the dispatcher
                    // gets the network and email to handle the result.
                    LoginTask cloudRequest = new LoginTask(cloudConnector, s1, s2, dispatcher, 1);
                    cloudConnector.executeWhenConnected(cloudRequest);

                } else {
                    DoneCallback doneCallback = (DoneCallback) this.callback;
                    // With either field empty, no request is sent and the network is told the
                    // login failed.
                    network.notifyLogin(doneCallback, false);
                }

                return;
            }

            default:
                Parameter parameter = (Parameter) this.target;
                String text = UiUtils.getText(this.input);
                // Empty input leaves the parameter unchanged, but the callback still runs with
                // false.
                if (!text.isEmpty()) {
                    ((Unit) this.other).setParameter(text, parameter);
                }
                Consumer consumer = (Consumer) this.callback;
                if (consumer != null) {
                    consumer.accept(!text.isEmpty());
                }
        }
    }
}
