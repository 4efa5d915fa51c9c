/*
 * Runs the actions of a LampPage's buttons on one node controller, with the kind choosing the
 * action. The actions are opening an appearance picker, adding batches of virtual nodes, listing
 * the nodes, exporting settings and removing nodes. Each batch of node creation stops at the first
 * null from createVirtualNode and then calls refreshVirtualNodes so the page shows the new set.
 */
package veldenia.ambi.pages;

import android.view.View;

import veldenia.ambi.R;
import veldenia.ambi.ui.Casa;

import dispatch.IndexedDispatch;
import app.ui.handlers.ItemMapper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.model.Fixture;
import app.model.Unit;

import app.vnode.NodeController;
import app.vnode.VNodeType;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the action in onClick: values 0 to 7 have their own cases, and any other value
     * removes all nodes with true.
     */
    public final int kind;
    public final LampPage owner;
    public final NodeController item;

    public ActionClickListener(LampPage page, NodeController item, int kind) {
        this.kind = kind;
        owner = page;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch(kind) {
        case 0: {
        	CallbackAdapter callback = new CallbackAdapter(owner, 5, item);
        	Fixture fixture = ((Casa) owner.requireActivity()).domain.getFixture(100);
        	// Appearance ids offered in the picker, in this order; fixture 100 supplies the data
        	// shown with them.
        	List<Integer> temps = Arrays.asList(100, 101, 102, 104, 103, 105, 106, 107, 108);
        	ItemListFragment page = (ItemListFragment) UI.openPage((Casa) owner.requireActivity(), "AppearanceSelectionPage", ItemListFragment.class, true, true, owner.parentScreen, null, null);
			page.setItems(((Casa) owner.requireActivity()).domain, fixture, R.string.node_edit_fixture_appearance, temps, callback, false);
            break;
        }
        case 1: {
            // One node of each type code from 0 through 7.
            for (int i = 0; i < 8; i++) {
                if (null == owner.createVirtualNode(item, VNodeType.fromCode(i)))
                    break;
            }
            owner.refreshVirtualNodes();
            break;
        }
        case 2: {
        	// Two nodes each of four types, eight in all, matching the loop bound.
        	VNodeType[] map = {VNodeType.VNodeType_Dim, VNodeType.VNodeType_Dim,
        			VNodeType.VNodeType_TW, VNodeType.VNodeType_TW,
        			VNodeType.VNodeType_XY, VNodeType.VNodeType_XY, 
        			VNodeType.VNodeType_XY_TW, VNodeType.VNodeType_XY_TW};
			for (int i = 0; i < 8; i++) {
				if (null == owner.createVirtualNode(item, map[i]))
					break;
			}
            owner.refreshVirtualNodes();
            break;
        }
        case 3: {
            // Up to sixteen dimmable nodes.
            for (int i = 0; i < 16; i++) {
                if (null == owner.createVirtualNode(item, VNodeType.VNodeType_Dim))
                    break;
            }
            owner.refreshVirtualNodes();
            break;
        }
        case 4: {
            for (int i = 0; i < 8; i++) {
            	if (null == owner.createVirtualNode(item, VNodeType.VNodeType_XY_TW))
                    break;
            }
            owner.refreshVirtualNodes();
            break;
        }
        case 5: {
            Unit unit = item.unit;
            CellListFragment rec = (CellListFragment) BaseScreenFragment.initFragment((Casa) owner.requireActivity(), CellListFragment.class.getName(), owner.parentScreen, null, null, false);
            // Lists the controller's sorted nodes, each mapped through ItemMapper.
            rec.setup(unit.context, null, 5, (List) item.getSortedNodes().stream().map(new ItemMapper(3, item.unit.context)).collect(Collectors.toList()), new IndexedDispatch(20, item), new SwitchDelegate(1));
            UI.showPage((Casa) owner.requireActivity(), rec, CellListFragment.class.getName(), true, true);
            break;
        }
        case 6: {
            item.exportSettings(new DispatchConsumer(15, owner));
            break;
        }
        case 7: {
            // Kind 7 passes false to removeAllNodes, while the default case passes true.
            item.removeAllNodes(false);
            owner.refreshVirtualNodes();
            break;
        }
        default: {
            item.removeAllNodes(true);
            owner.refreshVirtualNodes();
            break;
        }
        }

    }
}
