/*
 * Consumer that casts each received object to Boolean; a non-Boolean argument throws
 * ClassCastException.
 */
package veldenia.ambi.pages;

import java.util.function.Consumer;

public final class BooleanResultConsumer implements Consumer {
    @Override
    public final void accept(Object obj) {
        Boolean bool = (Boolean) obj;
    }
}
