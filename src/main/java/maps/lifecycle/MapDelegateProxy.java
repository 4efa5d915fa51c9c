package maps.lifecycle;

import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.common.zza;

/**
 * Adds nothing to the binder proxy base but the IObjectWrapper type. The trailing int is the
 * caller's and is not used by the base.
 */
public final class MapDelegateProxy extends zza implements IObjectWrapper {
    public MapDelegateProxy(IBinder iBinder, String string, int i) {
        super(iBinder, string);
    }
}
