/*
 * Lazy provider that, on each get, fetches a Lifecycle and a Casa from two other providers and
 * builds a new EventDispatcher from them. The inputs are resolved at call time, and a provider
 * returning the wrong type fails the cast.
 */
package app.model;

import veldenia.ambi.model.EventDispatcher;
import veldenia.ambi.ui.Casa;
import lazy.LazyProvider;

public final class EventDispatcherProvider implements LazyProvider {

    public final LazyProvider lifecycleProvider;
    public final LazyProvider casaProvider;

    public EventDispatcherProvider(LazyProvider provider, LazyProvider casaSource) {
        this.lifecycleProvider = provider;
        this.casaProvider = casaSource;
    }

    @Override
    public final Object get() {
        androidx.lifecycle.Lifecycle lifecycle = (androidx.lifecycle.Lifecycle) this.lifecycleProvider.get();
        Casa casa = (Casa) this.casaProvider.get();
        return new EventDispatcher(lifecycle, casa);
    }
}
