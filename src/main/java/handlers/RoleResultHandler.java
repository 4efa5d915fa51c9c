package handlers;

import app.bluetooth.gatt.DoneCallback;
import app.log.DeviceLog;
import app.model.NodeListener;
import app.model.SiteGroup;
import model.Network2;
import veldenia.ambi.pages.BaseUnitPage;

/**
 * Kind 11: the admin role asked for when a unit page adds a network to its site. Once the role is
 * granted the network gets its site keys, and the page shows the devices again; without the role
 * nothing changes.
 */
public final class RoleResultHandler implements DoneCallback, NodeListener {
    public final BaseUnitPage page;
    public final Network2 network;
    public final SiteGroup site;
    public final int kind;

    public RoleResultHandler(BaseUnitPage page, Network2 network, SiteGroup site, int kind) {
        this.page = page;
        this.network = network;
        this.site = site;
        this.kind = kind;
    }

    @Override
    public void onDone(boolean success) {
        if (success) {
            this.network.ensureSiteKeys(this);
        } else {
            DeviceLog.info("add network failed to get manager access");
        }
    }

    @Override
    public void onNodeChanged(Network2 network2) {
        if (this.page.isVisible()) {
            this.page.notifyDevicesChanged();
        }
    }
}
