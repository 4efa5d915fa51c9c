package app.parcel;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes the arguments of a binder call in the order the remote service reads them back.
 */
public final class ParcelHelper {
    private ParcelHelper() {
    }

    /** A callback travels as its binder; a null callback as a null binder. */
    public static void writeBinder(Parcel parcel, Object callback) {
        IBinder binder = null;
        if (callback instanceof IBinder) {
            binder = (IBinder) callback;
        } else if (callback instanceof IInterface) {
            binder = ((IInterface) callback).asBinder();
        }
        parcel.writeStrongBinder(binder);
    }

    /** A flag 0 for null, else 1 followed by the object's own fields. */
    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        value.writeToParcel(parcel, 0);
    }
}
