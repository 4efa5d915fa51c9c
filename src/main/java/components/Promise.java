package components;

import provider.Provider;

/**
 * A provider whose source arrives later. Until it arrives, get() answers null and waiting holds
 * what is to be told; the source can be given only once.
 */
public final class Promise implements Provider {
    public static final Provider UNSET = new Provider() {
        @Override
        public Object get() {
            return null;
        }
    };

    public Object waiting;
    public volatile Provider value;

    public Promise() {
        this.value = UNSET;
    }

    public Promise(Provider value) {
        this.value = value;
    }

    public boolean isSet() {
        return this.value != UNSET;
    }

    @Override
    public Object get() {
        return this.value.get();
    }
}
