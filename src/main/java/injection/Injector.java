package injection;

import java.util.Map;

import app.inject.InjectorFactory;
import app.listener.ValueCallback;

/**
 * Fills the fields of the app's Android components (Casa, GcmListenerService,
 * MyBroadcastReceiver). Each component class has a provider of its InjectorFactory, keyed by the
 * class name; inject builds that class's injector and runs it on the instance.
 */
public final class Injector {

    public final Map factories;

    public Injector(Map factories) {
        this.factories = factories;
    }

    public final void inject(Object instance) {
        if (instance == null) {
            throw new NullPointerException("instance cannot be null");
        }
        provider.Provider factoryProvider = (provider.Provider) this.factories.get(instance.getClass().getName());
        if (factoryProvider == null) {
            throw new IllegalArgumentException("No injector factory bound for " + instance.getClass()
                    + ", known: " + this.factories.keySet());
        }
        InjectorFactory factory = (InjectorFactory) factoryProvider.get();
        ValueCallback injector = factory.createInjector(instance);
        if (injector == null) {
            throw new NullPointerException(factory.getClass().getName() + ".create(I) should not return null.");
        }
        injector.onResult(instance);
    }
}
