package components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import provider.Provider;

/**
 * A set filled from providers. Providers added before the first get() wait in pending; the first
 * get() resolves them all, and later ones are resolved as they come.
 */
public final class Collector implements Provider {
    public volatile Set values;
    public Set pending;

    public Collector() {
        this.pending = Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap());
    }

    @Override
    public Object get() {
        if (this.values == null) {
            synchronized (this) {
                if (this.values == null) {
                    Set resolved = Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap());
                    for (Object provider : this.pending) {
                        resolved.add(((Provider) provider).get());
                    }
                    this.pending = null;
                    this.values = resolved;
                }
            }
        }
        return Collections.unmodifiableSet(this.values);
    }

    public synchronized void add(Provider provider) {
        if (this.values == null) {
            this.pending.add(provider);
        } else {
            this.values.add(provider.get());
        }
    }
}
