package provider;

import lazy.LazyProvider;

/**
 * Wrappers around providers.
 */
public final class Providers {

    private static final Object UNSET = new Object();

    private Providers() {
    }

    /**
     * Wraps factory so that its get() runs once: the first result is kept and handed out on every
     * later call. Wrapping an already single provider returns it unchanged.
     */
    public static LazyProvider single(LazyProvider factory) {
        if (factory == null) {
            throw new NullPointerException("factory");
        }
        if (factory instanceof Single) {
            return factory;
        }
        return new Single(factory);
    }

    static final class Single implements LazyProvider {
        private volatile LazyProvider factory;
        private volatile Object instance = UNSET;

        Single(LazyProvider factory) {
            this.factory = factory;
        }

        @Override
        public Object get() {
            Object result = this.instance;
            if (result == UNSET) {
                synchronized (this) {
                    result = this.instance;
                    if (result == UNSET) {
                        result = this.factory.get();
                        this.instance = result;
                        // The factory is no longer needed once the instance exists.
                        this.factory = null;
                    }
                }
            }
            return result;
        }
    }
}
