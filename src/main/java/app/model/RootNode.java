/*
 * A Controller held at site level through a SiteGroup rather than in one network. It mirrors
 * itself into each network of that group as a plain Controller with the same index. notifyOwner
 * picks a free rank as the index and then attaches to every network. updateFrom pushes changes
 * into each network's copy and creates missing copies, while requestRefresh removes them. Scene
 * entries are keyed by siteSceneId, and 0 is rejected. When tree is null, the mirroring methods do
 * nothing and copy falls back to Controller.
 */
package app.model;

import model.Network2;

import java.util.ArrayList;
import java.util.Iterator;

public final class RootNode extends Controller {
    /**
     * Null when built from a Network2, in which case the site-level overrides return early.
     */
    public SiteGroup tree;

    public RootNode(SiteGroup siteGroup) {
        super(null);
        this.tree = siteGroup;
    }

    public RootNode(Network2 network2) {
        super(network2);
    }

    @Override // app.model.Controller
    public boolean addEntry(SceneRef deviceCallback) {
        // Returns false for a scene without a site id or one whose siteSceneId is already listed,
        // and true only when the entry is added.
        if (deviceCallback.scene == null || deviceCallback.scene.siteSceneId == 0) {
            return false;
        }
        synchronized (this.entries) {
            Iterator<SceneRef> it = this.entries.iterator();
            while (it.hasNext()) {
                SceneRef next = it.next();
                if (next != null) {
                    Scene scene = deviceCallback.scene;
                    Scene scene2 = next.scene;
                    if (scene2 != null && scene.siteSceneId == scene2.siteSceneId) {
                        return false;
                    }
                }
            }
            this.entries.add(deviceCallback);
            return true;
        }
    }

    @Override // app.model.Controller
    public void onAttached(Network2 network2) {
        // Skipped when the network already has a controller at this index, so repeated calls do
        // not duplicate it.
        if (network2 == null || this.tree == null || network2.findEvent(this.index) != null) {
            return;
        }
        Controller newController = new Controller(network2);
        newController.copyFrom(this);
        network2.addEvent(newController);
    }

    @Override // app.model.Controller
    public void notifyOwner() {
        SiteGroup siteGroup = this.tree;
        if (siteGroup == null) {
            return;
        }
        ArrayList<Controller> collectUnits = siteGroup.collectUnits();
        // Pick the next rank that no existing controller uses yet.
        while (true) {
            // maxRank is advanced before each test. For example, with maxRank 3 and controllers at
            // 4 and 5, the loop tries 4 and 5 and settles on 6, leaving maxRank at 6.
            siteGroup.maxRank++;
            boolean z = false;
            Iterator<Controller> it = collectUnits.iterator();
            while (it.hasNext()) {
                if (it.next().index == siteGroup.maxRank) {
                    z = true;
                }
            }
            if (!z) {
                this.index = siteGroup.maxRank;
                Iterator<Network2> it2 = this.tree.networks.iterator();
                while (it2.hasNext()) {
                    onAttached(it2.next());
                }
                return;
            }
        }
    }

    @Override // app.model.Controller
    public Scene remapUnit(Scene scene) {
        if (this.tree == null || scene == null) {
            // Returns null without a tree or a scene; otherwise the SiteGroup supplies the scene.
            return null;
        }
        return this.tree.createScene(scene);
    }

    @Override // app.model.Controller
    public Controller copy() {
        SiteGroup siteGroup = this.tree;
        if (siteGroup == null) {
            return super.copy();
        }
        RootNode rootNode = new RootNode(siteGroup);
        rootNode.copyFrom(this);
        // copyFrom already set tree from this object's getControlPanel, which returns the same
        // group.
        rootNode.tree = this.tree;
        return rootNode;
    }

    @Override // app.model.Controller
    public void copyFrom(Controller controller) {
        super.copyFrom(controller);
        // The source's control panel replaces tree, so copying from a controller with no panel
        // leaves tree null.
        this.tree = controller.getControlPanel();
    }

    @Override // app.model.Controller
    public void requestRefresh() {
        if (this.tree == null) {
            return;
        }
        Iterator<Network2> it = this.tree.networks.iterator();
        while (it.hasNext()) {
            Network2 network2 = it.next();
            Controller findController = network2.findEvent(this.index);
            if (findController != null) {
                // Removes this root's mirror from every network that holds one at the same index.
                network2.removeEvent(findController, true);
            }
        }
    }

    @Override // app.model.Controller
    public void removeEntry(SceneRef deviceCallback) {
        // Uses the same siteSceneId guard as addEntry.
        if (deviceCallback == null || deviceCallback.scene == null || deviceCallback.scene.siteSceneId == 0) {
            return;
        }
        super.removeEntry(deviceCallback);
    }

    @Override // app.model.Controller
    public SiteGroup getControlPanel() {
        return this.tree;
    }

    @Override // app.model.Controller
    public void updateFrom(Controller controller) {
        if (this.tree == null) {
            return;
        }
        // copyFrom runs first, so each network copy is updated from the merged state, and the loop
        // walks the networks of the tree that copyFrom just set.
        copyFrom(controller);
        Iterator<Network2> it = this.tree.networks.iterator();
        while (it.hasNext()) {
            Network2 next = it.next();
            Controller findController = next.findEvent(this.index);
            if (findController != null) {
                findController.updateFrom(this);
            } else {
                Controller newController = new Controller(next);
                newController.copyFrom(this);
                next.addEvent(newController);
            }
        }
    }
}
