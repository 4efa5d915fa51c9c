package veldenia.ambi.pages;



import model.Network2;
import app.model.SiteGroup;
import app.cloud.network.ResultCallback;
import app.model.NodeListener;

public final class SceneChangeListener implements NodeListener, ResultCallback {
    public final SceneUnitSelectionPage presenter;
    public final SiteGroup sceneRef;

    public SceneChangeListener(SceneUnitSelectionPage presenter, SiteGroup sceneRef) {
        this.presenter = presenter;
        this.sceneRef = sceneRef;
    }

    @Override
    public void onNodeChanged(Network2 node) {
        SceneUnitSelectionPage presenter = this.presenter;
        SiteGroup ref = this.sceneRef;
        // On every node change, the network is attached to the site in the cloud, with a new
        // listener for the same page and site as the result callback.
        node.domain.cloudConnector.sendAuthorized(node, ref, new SceneChangeListener(presenter, ref));
    }

    @Override
    public void onResult(int result, Object extra) {
        SceneUnitSelectionPage presenter = this.presenter;
        // Only result 8 acts: it releases the site's networks, and it refreshes the page only when
        // isVisible() is true.
        if (result == 8) {
            sceneRef.releaseNetworks();
            if (presenter.isVisible()) {
                presenter.refreshUi();
            }
        }
    }
}
