package app.model;

import model.Network2;

import app.actions.MappingFunction;
import app.bluetooth.gatt.DoneCallback;

import veldenia.ambi.pages.CallbackAdapter2;

/**
 * Runs after a synchronize triggered from the rename dialog.
 */
public final class NetworkLoadCallback implements BoolListener {
    public final Network2 network ;
    public final KeyRole role ;
    public final DoneCallback callback ;
    public final int index ;
    public final boolean addNew ;

    public NetworkLoadCallback(Network2 network, KeyRole role, DoneCallback callback, int index, boolean addNew) {
        this.network = network ;
        this.role = role ;
        this.callback = callback ;
        this.index = index ;
        this.addNew = addNew ;
    }

    @Override
    public void onChanged(boolean mode) {

        Network2 network = this.network ;
        KeyRole role = this.role ;
        DoneCallback callback = this.callback ;
        int index = this.index ;
        boolean addNew = this.addNew ;
        // A loaded network whose key has the requested role completes the sync. Otherwise
        // the password is asked for again with the same index.
        if (mode && network.status == NetworkStatus.NetworkStatusLoaded) {
            if (network.hasRole(role)) {
                com.google.android.gms.internal.measurement.P1_2 request = new com.google.android.gms.internal.measurement.P1_2(network) ;
                String address = network.loginPassword ;
                MappingFunction m = new MappingFunction(23) ;
                if (network.matchGatewayToken(m)) {
                    // The password is sent to the gateway only when the network has one.
                    // notifyLogin runs in either case.
                    request.r = address ;
                    network.domain.casa.rigadoConnector.getGateways(network.gatewayToken, new CallbackAdapter2(15, request)) ;
                }
                network.notifyLogin(callback, true);
            } else {
                network.askForPassword(true, role, index, callback, addNew) ;
            }
        } else {
            network.askForPassword(true, role, index, callback, addNew) ;
        }
    }
}
