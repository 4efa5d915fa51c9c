/*
 * Read-only key/value pair: both fields are fixed at construction, and setValue always throws
 * UnsupportedOperationException.
 */
package app.check;

import java.io.Serializable;

public final class ImmutableEntry extends RectUtil implements Serializable {
    public final Object key;
    public final Object value;

    public ImmutableEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final Object setValue(Object object) {
        throw new UnsupportedOperationException();
    }

}
