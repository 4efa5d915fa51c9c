package veldenia.ambi.pages;

import android.content.DialogInterface;

/**
 * "No" of the conflict alert (kind 0): the configuration is left as it is and the waiting request
 * is answered with failure.
 */
public final class ConflictNegativeAction implements DialogInterface.OnClickListener {
    public final ConnectionController resolver;
    public final int kind;

    public ConflictNegativeAction(ConnectionController resolver, int kind) {
        this.resolver = resolver;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.resolver.alert = null;
        this.resolver.finish(false);
    }
}
