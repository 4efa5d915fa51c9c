package images;

import app.cloud.network.ResultCallback;

import model.Network2;

/**
 * Answer to one image download of a network's download pass (kind 24). Whatever the download
 * gave, the pass goes on with the next image, so one failed image does not stop the sync.
 */
public final class ImageTask implements ResultCallback {
    public final Network2 network;
    public final Network2 owner;
    public final ResultCallback callback;
    public final int kind;

    public ImageTask(Network2 network, Network2 owner, ResultCallback callback, int kind) {
        this.network = network;
        this.owner = owner;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void onResult(int status, Object result) {
        this.network.downloadImages(this.owner, this.callback);
    }
}
