package maps.lifecycle;

import android.os.IBinder;

import com.google.android.gms.internal.measurement.F_2;

/**
 * Adds nothing to F_2 but the IWrappedObject type.
 */
public final class MapDelegateProxy extends F_2 implements IWrappedObject {
    public MapDelegateProxy(IBinder iBinder, String string, int i) {
        super(iBinder, string, i);
    }
}
