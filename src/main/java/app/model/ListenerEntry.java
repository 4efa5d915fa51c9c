/*
 * Pairs a SwitchListener with a mask of event-type bits and optional filter arguments, and decides
 * for each event whether that listener should be called.
 */
package app.model;

import types.ControlTypes;

public final class ListenerEntry {
    public final Object[] args;
    public final long mask;
    public final SwitchListener listener;

    public ListenerEntry(SwitchListener switchListener, Object[] args, long mask) {
        this.listener = switchListener;
        this.args = args;
        this.mask = mask;
    }

    // An argument filter only applies when one of the arguments has the same class as the object.
    public final boolean matches(int type, Object obj) {
        // The event type must map through ControlTypes.bitIndex to a set bit of mask. After that,
        // null or empty args accept everything, and a non-null object whose class no argument
        // shares is also accepted. Otherwise the object must be one of the arguments by identity.
        // Example: with args holding one Scene, any Unit passes, but another object of that
        // Scene's exact class is dropped.
        if ((this.mask & (1L << ControlTypes.bitIndex(type))) != 0) {
            Object[] objArr = this.args;
            if (objArr != null) {
                if (objArr.length == 0) {
                    return true;
                }
                if (obj != null) {
                    Class<?> cls = obj.getClass();
                    boolean sameClass = false;
                    for (Object arg : objArr) {
                        if (arg != null && arg.getClass() == cls) {
                            sameClass = true;
                            break;
                        }
                    }
                    if (!sameClass) {
                        return true;
                    }
                }
                for (Object arg : objArr) {
                    if (arg == obj) {
                        return true;
                    }
                }
            } else {
                return true;
            }
        }
        return false;
    }
}
