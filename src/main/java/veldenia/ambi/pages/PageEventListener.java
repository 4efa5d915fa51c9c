/*
 * Links node changes and cloud results for a CellListFragment and a SiteGroup. On a node change it
 * sends an authorized request for that network and site through the network's cloud connector,
 * passing a new listener for the same fragment and site as the callback. A result with code 8
 * releases the site's networks and refreshes the fragment if it is visible.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.model.SiteGroup;
import app.model.NodeListener;
import app.cloud.network.ResultCallback;

public final class PageEventListener implements NodeListener, ResultCallback {
    public final CellListFragment fragment;
    public final SiteGroup site;

    public PageEventListener(CellListFragment cellListFragment, SiteGroup site) {
        this.fragment = cellListFragment;
        this.site = site;
    }

    @Override
    public void onNodeChanged(Network2 network2) {
        CellListFragment cellListFragment = this.fragment;
        cellListFragment.getClass();
        SiteGroup site;
        network2.domain.casa.cloudConnector.sendAuthorized(network2, site = this.site, new PageEventListener(cellListFragment, site));
    }

    @Override
    public void onResult(int i, Object obj) {
        CellListFragment cellListFragment = this.fragment;
        cellListFragment.getClass();
        if (i == 8) {
            site.releaseNetworks();
            if (cellListFragment.isVisible()) {
                cellListFragment.refreshUi();
            }
        }
    }
}
