/*
 * A conditional scene that belongs to a whole site rather than to one network. It keeps its
 * SiteGroup and a site-wide scene id, and it pushes its contents into every network of the site.
 * Copies made through getParent and copyFrom carry no network. onChanged rebinds scene references
 * only when a network is set.
 */
package app.model;

import model.Network2;

import veldenia.ambi.model.Domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ConditionalSiteScene extends ConditionalScene {
    public final SiteGroup site;

    public ConditionalSiteScene(SiteGroup site, int id, Domain domain) {
        // Starts without a network; membership comes from site, and siteSceneId is set right
        // after.
        super(null, domain);
        this.site = site;
        this.siteSceneId = id;
    }

    @Override
    public final void addOrUpdate(Scene other) {
        // The incoming contents are taken first, so the per-network copies made below reflect
        // them.
        this.replaceWith(other);
        int pos = this.siteSceneId;
        if (pos == 0) {
            // An id of 0 means unassigned; the site hands out the next id that none of its scenes
            // uses.
            this.siteSceneId = this.site.allocateId();
        }
        Iterator iterator = this.site.networks.iterator();
        while (iterator.hasNext()) {
            Network2 network = (Network2) iterator.next();
            // Each network keeps its own copy of the scene under the shared id, which is looked up
            // here.
            Scene nested2 = network.findScene(this.siteSceneId);
            if (nested2 == null) {
                // A network that lacks the scene gets a new network-bound ConditionalScene copied
                // from this one and added under the same id.
                ConditionalScene conditional = new ConditionalScene(network, this.domain);
                conditional.copyFrom(this);
                network.addScene(conditional, this.siteSceneId, true);
            } else {
                // An existing per-network scene is overwritten with this scene's contents.
                nested2.replaceWith(this);
            }
        }
    }

    @Override
    public final void setLevel(float level) {
        applyLevelToMembers(level);
    }

    @Override
    public final void onChanged() {
        // References are rebound only to scenes with a positive site id. Each such reference is
        // pointed at the scene with the same id in this network, and it becomes null when the
        // network has none.
        if (this.network != null) {
            for (SceneCondition container : (ArrayList<SceneCondition>) this.getSceneMembers()) {
                for (SceneRef reference : (ArrayList<SceneRef>) container.getSceneRefs()) {
                    Scene scene = reference.scene;
                    if (scene != null) {
                        int id = scene.siteSceneId;
                        if (id > 0) {
                            reference.scene = this.network.findScene(id);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final SiteGroup getNetworkGroup() {
        return this.site;
    }

    @Override
    public final Scene getParent() {
        ConditionalSiteScene scene = new ConditionalSiteScene(this.site, this.siteSceneId, this.domain);
        // copyFrom already clears network; the returned copy shares the site and id but is tied to
        // no network.
        scene.copyFrom(this);
        ((Scene) scene).network = null;
        return scene;
    }

    @Override
    public final void copyFrom(Scene scene) {
        super.copyFrom(scene);
        // Runs after the super copy so that a network copied from the source never stays on this
        // site-level scene.
        this.network = null;
    }

    @Override
    public final boolean isActive() {
        return this.hasActiveMember();
    }

    /**
     * Does nothing for a site-level scene.
     */
    @Override
    public final void refreshMembership() {
    }

    @Override
    public final List getMemberUnits() {
        // Concatenates the units of every active member in member order; a unit in several members
        // appears more than once.
        ArrayList list = new ArrayList();
        Iterator iterator = this.getActiveMembers().iterator();
        while (iterator.hasNext()) {
            list.addAll(((Scene) iterator.next()).getMemberUnits());
        }
        return list;
    }

    @Override
    public final void save() {
        this.applyToSiteScenes();
    }

    @Override
    public final String toString() {
        return "ConditionalSiteScene: " + super.toString() + " site=" + this.site.siteName;
    }
}
