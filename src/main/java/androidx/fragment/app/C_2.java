package androidx.fragment.app;

import app.messaging.GenericItemBinding;

/**
 * One registration in the app's fragment lifecycle dispatcher (veldenia.ambi.pages.MultiHolder,
 * kind 16): the callbacks in a, and in b whether they also hear about the fragments of child
 * fragment managers.
 */
public final class C_2 {
    public final GenericItemBinding a;
    public final boolean b;

    public C_2(GenericItemBinding callbacks, boolean recursive) {
        this.a = callbacks;
        this.b = recursive;
    }
}
