package maps.lifecycle;

import android.os.Parcel;
import android.os.RemoteException;

import app.errors.InitializationException;
import app.ui.handlers.ConnectionState;

import maps.internal.MapFragmentDelegateProxy;
import maps.support.DeviceNameSource;

/**
 * One action for two lifecycle steps, chosen by stateCode.
 */
public final class MapStateAction implements LifecycleAction {
    public final ConnectionState delegate;
    public final int stateCode;

    public MapStateAction(ConnectionState connectionState, int dataType) {
        this.stateCode = dataType;
        this.delegate = connectionState;
    }

    /**
     * Code 0 reports state 4; every other code reports 5.
     */
    @Override
    public final int getState() {
        switch (this.stateCode) {
            case 0:
                return 4;
            default:
                return 5;
        }
    }

    @Override
    public final void run() {
        // Code 0 passes 15 with an empty parcel to H, any other code passes 5; both turn a remote
        // failure into an InitializationException with code 13.
        switch (this.stateCode) {
            case 0:
                DeviceNameSource beaconDeviceNameSource = ((DeviceNameSource)this.delegate.domain);
                try {
                    MapFragmentDelegateProxy iMapFragmentDelegate = (MapFragmentDelegateProxy)beaconDeviceNameSource.mapDelegate;
                    Parcel parcel = iMapFragmentDelegate.D();
                    iMapFragmentDelegate.H(parcel, 15);
                    return;
                } catch (RemoteException remoteException) {
                    throw new InitializationException(remoteException, 13);
                }
            default:
                DeviceNameSource beaconDeviceNameSource2 = ((DeviceNameSource)this.delegate.domain);
                try {
                    MapFragmentDelegateProxy iMapFragmentDelegate = (MapFragmentDelegateProxy)beaconDeviceNameSource2.mapDelegate;
                    Parcel parcel = iMapFragmentDelegate.D();
                    iMapFragmentDelegate.H(parcel, 5);
                } catch (RemoteException remoteException) {
                    throw new InitializationException(remoteException, 13);
                }
        }
    }
}
