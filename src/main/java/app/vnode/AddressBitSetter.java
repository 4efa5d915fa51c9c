/*
 * Callback for HashMap.forEach over a controller's node table that marks each node's DALI address
 * as taken in that controller's addressMask.
 */
package app.vnode;

import java.util.function.BiConsumer;

public final class AddressBitSetter implements BiConsumer {
    public final NodeController controller;

    public AddressBitSetter(NodeController nodeController) {
        this.controller = nodeController;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        NodeState nodeState = (NodeState) obj2;
        NodeController nodeController = this.controller;
        nodeController.getClass();
        // Removed nodes (unitId 0) and addresses of 64 or more, such as the unassigned default 240
        // or 255, set no bit.
        if (nodeState.unitId > 0) {
            int i = nodeState.daliAddress;
            long j = nodeController.addressMask;
            if (i < 64) {
                nodeController.addressMask = j | (1L << i);
            }
        }
    }
}
