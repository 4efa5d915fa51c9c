package veldenia.ambi.pages;

import android.content.DialogInterface;

import model.Network2;

/**
 * "Yes" of the conflict alert (kind 0): this device's configuration wins. The network moves to a
 * new generation, which makes its entries newer than the gateway's, and the mesh configuration is
 * rebuilt; the resolver's polling then sees the conflict gone and answers the request.
 */
public final class ConflictPositiveAction implements DialogInterface.OnClickListener {
    public final int kind;
    public final ConnectionController resolver;

    public ConflictPositiveAction(int kind, ConnectionController resolver) {
        this.kind = kind;
        this.resolver = resolver;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.resolver.alert = null;
        Network2 network = (Network2) this.resolver.network;
        if (network != null) {
            network.bumpGeneration();
            network.markMeshDirty();
        }
    }
}
