package app.install;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;

import app.tasks.ResultSource;

/**
 * The binder the module install service answers on: the interface token, a status, then (kind 1,
 * the availability check) the availability response; system transactions go to Binder. A
 * successful status completes the source with the response, any other status fails it.
 */
public final class InstallResultCallback extends Binder {
    private static final String DESCRIPTOR = "com.google.android.gms.common.moduleinstall.internal.IModuleInstallCallbacks";
    public final ResultSource source;
    public final int kind;

    public InstallResultCallback(ResultSource source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        Status status = data.readInt() != 0 ? Status.CREATOR.createFromParcel(data) : null;
        Object response = null;
        if (this.kind == 1 && data.readInt() != 0) {
            response = ModuleAvailabilityResponse.CREATOR.createFromParcel(data);
        }
        if (status != null && status.isSuccess()) {
            this.source.trySetResult(response);
        } else {
            this.source.trySetException(new ApiException(status != null ? status : Status.RESULT_INTERNAL_ERROR));
        }
        return true;
    }
}
