/*
 * Callback run with a Boolean result for one node unit. On true it stamps the node unit's
 * "vnode.updated" with the current ISO instant, rewrites the controller's "vnode.set", and records
 * host id, node type and fixture model on the node unit. It then marks the controller unit
 * changed; false does nothing.
 */
package app.vnode;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

import app.model.Unit;
import app.model.Fixture;

public final class NodeUpdateNotifier implements Consumer {
    public final NodeController controller;
    public final Unit unit;
    public final NodeState nodeState;
    public final Fixture fixture;

    public NodeUpdateNotifier(NodeController nodeController, Unit unit, NodeState nodeState, Fixture fixture) {
        this.controller = nodeController;
        this.unit = unit;
        this.nodeState = nodeState;
        this.fixture = fixture;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // The argument must be a non-null Boolean, or unboxing fails.
        Boolean bool = (Boolean) obj;
        NodeController nodeController = this.controller;
        nodeController.getClass();
        if (bool.booleanValue()) {
            String format = ZonedDateTime.now().format(DateTimeFormatter.ISO_INSTANT);
            Unit unit = this.unit;
            unit.putSetting(format, "vnode.updated");
            Unit unit2 = nodeController.unit;
            nodeController.exportNodes(unit2.settings);
            unit.putSetting(unit2.deviceId, "vnode.host");
            // Stores the VNodeType itself, whereas addNode stores its numeric code.
            unit.putSetting(this.nodeState.type, "vnode.nodeType");
            unit.putSetting(this.fixture.model, "vnode.nodeModel");
            unit2.markChanged(true, true);
        }
    }
}
