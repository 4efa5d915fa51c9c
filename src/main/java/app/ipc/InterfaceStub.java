/*
 * Base for a Binder that serves itself as the interface: the constructor attaches this object
 * under the given descriptor, asBinder returns it, and onTransact routes incoming calls by the
 * type field. Types 0, 1 and 2 check the interface token for ordinary codes. They offer codes
 * above the last call transaction to Binder first. Whatever is left goes to dispatchTransaction
 * for type 0 or dispatchOptionalTransaction for types 1 and 2, and any other type goes straight to
 * Binder.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InterfaceStub extends Binder implements IInterface {
    public final int type;

    public InterfaceStub(String descriptor, int type) {
        super();
        this.type = type;
        switch (type) {
            case 1:
                attachInterface(this, descriptor);
                break;
            case 2:
                attachInterface(this, descriptor);
                break;
            default:
                attachInterface(this, descriptor);
                break;
        }
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        int currentType = this.type;
        return this;
    }

    public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply);
    /**
     * Default answer for types 1 and 2: reports every code as not handled, so a subclass overrides
     * it to serve calls there.
     */
    public boolean dispatchOptionalTransaction(int code, Parcel data, Parcel reply) {
        return false;
    }
    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (type) {
            case 0:
                // Codes above LAST_CALL_TRANSACTION are left to Binder's own handling
                if (code > 0xFFFFFF) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    // enforceInterface throws SecurityException when the parcel's token differs
                    // from this descriptor, so a mismatched call never reaches the dispatch
                    // method.
                    data.enforceInterface(getInterfaceDescriptor());
                }
                return dispatchTransaction(code, data, reply);
            case 1:
                if (code > 0xFFFFFF) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(getInterfaceDescriptor());
                }
                return dispatchOptionalTransaction(code, data, reply);
            case 2:
                if (code > 0xFFFFFF) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(getInterfaceDescriptor());
                }
                return dispatchOptionalTransaction(code, data, reply);
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
