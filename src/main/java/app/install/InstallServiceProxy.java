package app.install;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The module install service behind its binder: c is the interface descriptor every request
 * starts with, f sends one request without waiting for an answer (answers come back through the
 * callback binder inside the request).
 */
public final class InstallServiceProxy {
    public final IBinder remote;
    public final String c;

    public InstallServiceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.c = descriptor;
    }

    /** Sends data as transaction code and recycles it. */
    public void f(Parcel data, int code) {
        try {
            this.remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw new IllegalStateException("module install service gone", e);
        } finally {
            data.recycle();
        }
    }
}
