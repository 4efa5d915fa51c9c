/*
 * Handles the result of a request for manager access on a network that belongs to a site list
 * page. Action 0 handles removal. On success it queues a cloud attach task for the network and
 * site, or reports result 1 to the page's callback when the network has no id or no user is signed
 * in. Any other action handles addition: on success it makes the network ensure its site keys. In
 * both cases a failure is only logged.
 */
package veldenia.ambi.pages;



import model.Network2;
import app.model.SiteGroup;
import app.cloud.network.NetworkAttachTask;
import app.log.DeviceLog;
import app.bluetooth.gatt.DoneCallback;
import veldenia.ambi.gateway.cloud.CloudConnector;
import veldenia.ambi.ui.Casa;

public final class NetworkResultCallback implements DoneCallback
{
    /**
     * 0 selects the removal path; any other value selects the addition path.
     */
    public final int action;
    public final CellListFragment page;
    public final Network2 network;
    /**
     * Site passed on to the cloud task or the site-keys listener; it is not used when access is
     * refused.
     */
    public final SiteGroup site;

    public NetworkResultCallback(CellListFragment cellListFragment, Network2 network, SiteGroup listener, int i)
    {
        this.action = i;
        this.page = cellListFragment;
        this.network = network;
        this.site = listener;
    }

    @Override
    public final void onDone(boolean result)
    {
        switch (this.action)
        {
            case 0:
            {
                CellListFragment page = this.page;
                if (result)
                {
                    CloudConnector cloudConnector = ((Casa)page.requireActivity()).cloudConnector;
                    ReorderDragListener2 resultCallback = new ReorderDragListener2(page);
                    cloudConnector.getClass();
                    Network2 network = this.network;
                    // A request is queued only when the network has a cloud id and the domain has
                    // a signed-in user; otherwise the page's callback receives code 1
                    // synchronously.
                    if (network != null && network.id != null && cloudConnector.domain.user != null)
                    {
                        cloudConnector.executeWhenConnected(new NetworkAttachTask(cloudConnector, network, this.site, resultCallback, 2));
                    }
                    else
                    {
                        resultCallback.onResult(1, null);
                    }
                }
                else
                {
                    page.getClass();
                    DeviceLog.info("remove network failed to get manager access");
                }
                break;
            }
            default:
            {
                CellListFragment page = this.page;
                page.getClass();
                if (result)
                {
                    PageEventListener listener = new PageEventListener(page, this.site);
                    // The listener is told about the page and site, so it can continue once the
                    // keys are in place.
                    this.network.ensureSiteKeys(listener);
                }
                else
                {
                    DeviceLog.info("add network failed to get manager access");
                }
                break;
            }
        }
    }
}
