package veldenia.ambi.pages;

import callbacks.Callback;

/**
 * This accepts a Boolean and discards it. A non-Boolean argument throws ClassCastException.
 */
public final class BooleanResultConsumer implements Callback {
    @Override
    public final void accept(Object obj) {
        Boolean bool = (Boolean) obj;
    }
}
