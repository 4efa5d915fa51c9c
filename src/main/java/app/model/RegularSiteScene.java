/*
 * Represents a site-wide regular scene with no network of its own. It belongs to a SiteGroup and
 * carries a site scene id that links it to one RegularScene per network of the site. addOrUpdate
 * takes over another scene's contents, assigns an id on first use and pushes the result to every
 * network, creating per-network copies where none exist. Pruning and membership refresh are
 * disabled so that members from several networks can coexist.
 */
package app.model;

import model.Network2;

import veldenia.ambi.model.Domain;

import java.util.ArrayList;
import java.util.List;

public final class RegularSiteScene extends RegularScene {
    public final SiteGroup site;

    public RegularSiteScene(SiteGroup siteGroup, int siteSceneId, Domain domain) {
        super(null, domain);
        this.site = siteGroup;
        this.siteSceneId = siteSceneId;
    }

    @Override
    public final void setLevel(float f) {
        this.applyLevelToMembers(f);
    }

    /**
     * Left empty because, with network null, the base pruning would remove every member whose unit
     * has a non-null context.
     */
    @Override
    public final void onChanged() {
    }

    /**
     * An id of 0 means none has been assigned, so the site allocates one before the networks are
     * searched.
     */
    @Override
    public final void addOrUpdate(Scene scene) {
        this.replaceWith(scene);
        if (this.siteSceneId == 0) {
            this.siteSceneId = this.site.allocateId();
        }
        for (Network2 network2 : (List<Network2>) this.site.networks) {
            Scene scene2 = network2.findSceneBySiteId(this.siteSceneId);
            // A network without a matching scene gets a new RegularScene copied from this one and
            // registered under the site id. An existing scene is updated through replaceWith, and
            // a RegularScene then prunes members from other networks.
            if (scene2 == null) {
                RegularScene regularScene = new RegularScene(network2, this.domain);
                regularScene.copyFrom(this);
                network2.addScene(regularScene, this.siteSceneId, true);
                continue;
            }
            scene2.replaceWith(this);
        }
    }

    @Override
    public final boolean isActive() {
        return this.hasActiveMember();
    }

    @Override
    public final SiteGroup getNetworkGroup() {
        return this.site;
    }

    @Override
    public final void refreshMembership() {
    }

    @Override
    public final Scene getParent() {
        RegularSiteScene regularSiteScene = new RegularSiteScene(this.site, this.siteSceneId, this.domain);
        regularSiteScene.copyFrom(this);
        regularSiteScene.network = null;
        return regularSiteScene;
    }

    /**
     * Counts the members whose unit belongs to the given network, giving 0 when none do.
     */
    @Override
    public final int getIndexIn(Network2 network2) {
        int n = 0;
        for (SceneMember sceneMember : (ArrayList<SceneMember>) this.getSceneList()) {
            if (sceneMember.unit.context != network2) continue;
            ++n;
        }
        return n;
    }

    @Override
    public final void save() {
        this.applyToSiteScenes();
    }

    @Override
    public final String toString() {
        return "RegularSiteScene: " + super.toString() + " site=" + this.site.siteName;
    }

    /**
     * Merges a RegularScene's members into this one: a unit already present has its value
     * overwritten, and any other unit is appended as a new SceneMember. Scenes of other types are
     * ignored.
     */
    @Override
    public final void onSceneAdded(Scene scene) {
        if (scene instanceof RegularScene) {
            for (SceneMember sceneMember : (ArrayList<SceneMember>) scene.getSceneList()) {
                Unit unit = sceneMember.unit;
                Bits128 bits128 = sceneMember.value;
                SceneMember sceneMember2 = new SceneMember(bits128, unit);
                SceneMember sceneMember3 = null;
                for (SceneMember sceneMember4 : this.members) {
                    if (sceneMember4.unit != sceneMember2.unit) continue;
                    sceneMember3 = sceneMember4;
                    break;
                }
                if (sceneMember3 != null) {
                    sceneMember3.value = sceneMember2.value;
                    continue;
                }
                this.members.add(sceneMember2);
            }
        }
    }

    /**
     * network is cleared after the base copy so that this scene stays site-level.
     */
    @Override
    public final void copyFrom(Scene scene) {
        super.copyFrom(scene);
        this.network = null;
    }
}
