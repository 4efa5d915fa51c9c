package dispatch;

import app.model.Unit;
import app.vnode.NodeController;
import veldenia.ambi.pages.PageListener2;

/**
 * Kind 20: the page callback of the unit list that LampPage opens over a node controller's
 * virtual nodes (ActionClickListener kind 5). A unit taken out of the list is detached from the
 * controller: its node is marked inactive, the unit stays in the network, and the controller's
 * node table is saved to its host unit again.
 */
public final class IndexedDispatch implements PageListener2 {
    public final int kind;
    public final Object target;

    public IndexedDispatch(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** A unit shown in the list is one of the controller's nodes already: nothing to change. */
    @Override
    public void onPageShown(Unit unit) {
        if (this.kind != 20) {
            throw new IllegalStateException("no page dispatch of kind " + this.kind);
        }
    }

    @Override
    public void onPageHidden(Unit unit) {
        if (this.kind != 20) {
            throw new IllegalStateException("no page dispatch of kind " + this.kind);
        }
        NodeController controller = (NodeController) this.target;
        Unit host = controller.unit;
        // Only a unit that is a node of this controller is detached; null or other units are not.
        if (unit == null || host == null || controller.getNode(unit) == null) {
            return;
        }
        controller.removeNode(unit.deviceId, false);
        controller.exportNodes(host.settings);
        host.markChanged(true, true);
    }
}
