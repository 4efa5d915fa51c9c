/*
 * Consumer that does one of two jobs, chosen by kind. For kind 0, value is a SceneItemFactory: a
 * list item is built for each Scene in second, using the SceneGridPage in first, and added to the
 * list in collector. For any other kind, value is a Boolean: the current time in seconds is stored
 * as a setting on the unit behind the Hub in first, the Unit in second is marked changed, and the
 * result is passed on to the Consumer in collector.
 */
package veldenia.ambi.pages;


import app.model.Scene;
import app.check.ListItem;
import app.recyclerview.SpacingItemDecoration;
import app.hub.Hub;
import app.ui.listeners2.SceneItemFactory;
import app.model.Unit;
import app.vnode.NodeController;
import veldenia.ambi.ui.Casa;

import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

public final class DiscoveryResultConsumer implements Consumer {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object collector;

    /**
     * The wrapper argument becomes collector, which is a List for kind 0 and a Consumer otherwise.
     */
    public DiscoveryResultConsumer(Object first, Object second, Object wrapper, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.collector = wrapper;
    }

    @Override
    public final void accept(Object value) {
        switch(this.kind) {
            case 0:
                SceneItemFactory factory = (SceneItemFactory)value;
                SceneGridPage page = (SceneGridPage)this.first;
                Iterator<Scene> iterator = ((List<Scene>)this.second).iterator();

                while(iterator.hasNext()) {
                    Scene scene = iterator.next();
                    ListItem item = factory.createLightItem(
                            (Casa)page.requireActivity(), ((Casa)page.requireActivity()).domain.getSelectedVendor(), scene, page.editing,
                            new SpacingItemDecoration(2131166054, (Casa)page.requireActivity()), page, page, new DragHandler(page, 1));
                    ((List<ListItem>)this.collector).add(item);
                }

                return;
            default:
                Boolean result = (Boolean)value;
                Hub request = (Hub)this.first;
                // Milliseconds are cut to whole seconds, e.g. 12,345 ms gives 12.
                Long timestamp = System.currentTimeMillis() / 1000L;
                request.controller.unit.putSetting(timestamp, "dc.discovery.timestamp");
                ((Unit)this.second).markChanged(true, true);
                ((Consumer)this.collector).accept(result);
        }
    }
}
