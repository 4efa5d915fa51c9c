/*
 * Covers two deferred map lifecycle steps in one class, chosen by stateCode: code 0 is state 4 and
 * any other code is state 5. run reaches the map delegate through the DeviceNameSource held in
 * delegate.domain.
 */
package maps.lifecycle;

import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;
import app.ui.handlers.ConnectionState;

import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import maps.support.DeviceNameSource;

public final class MapStateAction implements LifecycleAction {
    public final ConnectionState delegate;
    /**
     * Only 0 is told apart; 1, 2 or -1 all act as the state 5 step.
     */
    public final int stateCode;

    public MapStateAction(ConnectionState connectionState, int dataType) {
        this.stateCode = dataType;
        this.delegate = connectionState;
    }

    @Override
    public final int getState() {
        // For example, code 0 reports 4 and code 7 reports 5, matching the call that run makes.
        switch (this.stateCode) {
            case 0:
                return 4;
            default:
                return 5;
        }
    }

    @Override
    public final void run() {
        // Code 0 sends the delegate's call 15 (onStart), any other code call 5 (onResume); both turn
        // a remote failure into a RuntimeRemoteException.
        switch (this.stateCode) {
            case 0:
                DeviceNameSource beaconDeviceNameSource = ((DeviceNameSource)this.delegate.domain);
                try {
                    IMapFragmentDelegate iMapFragmentDelegate = beaconDeviceNameSource.mapDelegate;
                    iMapFragmentDelegate.onStart();
                    // Without this return, control would fall through into the default branch and
                    // also call onResume.
                    return;
                } catch (RemoteException remoteException) {
                    throw new RuntimeRemoteException(remoteException);
                }
            default:
                DeviceNameSource beaconDeviceNameSource2 = ((DeviceNameSource)this.delegate.domain);
                try {
                    IMapFragmentDelegate iMapFragmentDelegate = beaconDeviceNameSource2.mapDelegate;
                    iMapFragmentDelegate.onResume();
                } catch (RemoteException remoteException) {
                    throw new RuntimeRemoteException(remoteException);
                }
        }
    }
}
