package registry;

import android.content.Context;

import com.google.android.datatransport.TransportFactory;
import com.google.android.datatransport.cct.CCTDestination;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.firebase.components.ComponentContainer;

/**
 * The event transports, each made for the context the container holds: a and b send to the
 * legacy endpoint, c to the current one.
 */
public final class TransportRegistrar {
    private TransportRegistrar() {
    }

    public static TransportFactory a(ComponentContainer container) {
        return factory(container, CCTDestination.LEGACY_INSTANCE);
    }

    public static TransportFactory b(ComponentContainer container) {
        return factory(container, CCTDestination.LEGACY_INSTANCE);
    }

    public static TransportFactory c(ComponentContainer container) {
        return factory(container, CCTDestination.INSTANCE);
    }

    private static TransportFactory factory(ComponentContainer container, CCTDestination destination) {
        TransportRuntime.initialize(container.get(Context.class));
        return TransportRuntime.getInstance().newFactory(destination);
    }
}
