/*
 * Picks and builds the injector for one instance from its kind: 0 gives a CasaInjector for a Casa,
 * 1 a CacheHelper for a GcmListenerService, any other value a ReceiverInjector for a
 * MyBroadcastReceiver. Each branch casts first, so a wrong type throws ClassCastException, and a
 * null instance throws NullPointerException before anything is built.
 */
package app.inject;

public final class InjectorFactory {

    public final AppComponent component;
    public final int kind;

    public InjectorFactory(AppComponent component, int kind) {
        this.kind = kind;
        this.component = component;
    }

    public final app.listener.ValueCallback createInjector(Object instance) {
        switch (kind) {
            case 0: {
                veldenia.ambi.ui.Casa casa = (veldenia.ambi.ui.Casa) instance;
                if (casa == null) {
                    throw new NullPointerException("cannot be null");
                }
                return new app.inject.CasaInjector(component, casa);
            }
            case 1: {
                veldenia.ambi.gcm.GcmListenerService service = (veldenia.ambi.gcm.GcmListenerService) instance;
                if (service == null) {
                    throw new NullPointerException("cannot be null");
                }
                // Only the null check uses the service; the helper gets kind 5 and the component.
                return new app.core.CacheHelper(5, component);
            }
            default: {
                veldenia.ambi.MyBroadcastReceiver receiver = (veldenia.ambi.MyBroadcastReceiver) instance;
                if (receiver == null) {
                    throw new NullPointerException("cannot be null");
                }
                return new app.inject.ReceiverInjector(component);
            }
        }
    }
}
