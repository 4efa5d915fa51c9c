package app.model;

import veldenia.ambi.model.EventDispatcher;
import veldenia.ambi.ui.Casa;
import di.Factory;
import di.Provider;
import provider.LazyProvider;

/**
 * Each get() reads both providers and builds a new EventDispatcher. No instance is cached here.
 */
public final class EventDispatcherProvider implements Factory {

    public final LazyProvider lifecycleProvider;
    public final LazyProvider casaProvider;

    public EventDispatcherProvider(Provider provider, LazyProvider casaSource) {
        this.lifecycleProvider = provider;
        this.casaProvider = casaSource;
    }

    @Override
    public final Object get() {
        androidx.lifecycle.t_2 lifecycle = (androidx.lifecycle.t_2) this.lifecycleProvider.get();
        Casa casa = (Casa) this.casaProvider.get();
        return new EventDispatcher(lifecycle, casa);
    }
}
