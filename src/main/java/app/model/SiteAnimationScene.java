/*
 * Animation scene that spans a site group instead of one network. It holds no network and keeps
 * one AnimationScene per network of the site, all sharing siteSceneId. addOrUpdate pushes its
 * content to those members, while activity, levels and units are read from or passed to its active
 * members. refreshMembership and onChanged do nothing, so step scenes are not resolved again here.
 */
package app.model;

import model.Network2;

import veldenia.ambi.model.Domain;

import java.util.ArrayList;
import java.util.List;

public final class SiteAnimationScene extends AnimationScene
{
    public final SiteGroup site;

    public SiteAnimationScene(SiteGroup site, int siteSceneId, Domain domain)
    {
        // No network; copyFrom and getParent keep it null after copying.
        super(null, domain);
        this.site = site;
        this.siteSceneId = siteSceneId;
    }

    @Override
    public final SiteGroup getNetworkGroup()
    {
        return this.site;
    }

    @Override
    public final Scene getParent()
    {
        SiteAnimationScene clone = new SiteAnimationScene(this.site, this.siteSceneId, this.domain);
        clone.copyFrom(this);
        clone.network = null;
        return clone;
    }

    @Override
    public final void copyFrom(Scene scene)
    {
        super.copyFrom(scene);
        this.network = null;
    }

    @Override
    public final void refreshMembership()
    {
    }

    @Override
    public final boolean isActive()
    {
        return hasActiveMember();
    }

    @Override
    public final void save()
    {
        applyToSiteScenes();
    }

    @Override
    public final void onChanged()
    {
    }

    @Override
    public final void addOrUpdate(Scene scene)
    {
        replaceWith(scene);

        // Zero means no id yet; the site allocates one before propagation so every network's copy
        // uses it.
        if (this.siteSceneId == 0) this.siteSceneId = this.site.allocateId();

        List<Network2> networks = this.site.networks;
        for (Network2 network: networks) {
            Scene member = network.findSceneBySiteId(this.siteSceneId);
            // A network without a member gets a new AnimationScene copied from this one; an
            // existing member is replaced in place.
            if (member == null) {
                AnimationScene animation = new AnimationScene(network, this.domain);
                animation.copyFrom(this);
                network.addScene(animation, this.siteSceneId, true);
            } else {
                member.replaceWith(this);
            }
        }
    }

    @Override
    public final List getMemberUnits()
    {
        List fixtures = new ArrayList();
        for (Scene member : (ArrayList<Scene>) getActiveMembers()) {
            // Units are concatenated without removing duplicates or sorting.
            fixtures.addAll(member.getMemberUnits());
        }
        return fixtures;
    }

    @Override
    public final void setLevel(float level)
    {
        applyLevelToMembers(level);
    }

    @Override
    public final String toString()
    {
        return "AnimationSiteScene: " + super.toString() + " site=" + this.site.siteName;

    }
}
