/*
 * Holds a site: its identity, address, icon and parameters, plus the networks it groups. It loads
 * from and saves to JSON. Site-wide scenes are built by merging each network's scenes that share a
 * siteSceneId, and new ids come from idCounter, which allocateId and updateMaxIds only ever raise.
 * Unit copies are deduplicated by controller index across networks, and the user's role is
 * resolved by matching access entries against this group.
 */
package app.model;

import model.Network2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import veldenia.ambi.model.Domain;
import veldenia.ambi.util.UiUtils;
import app.log.DeviceLog;
import app.ui2.HostActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SiteGroup implements BitmapJsonExportable {
    public String address;
    public final Domain domain;
    public int icon;
    /**
     * Highest site scene id handed out or seen; allocateId raises it, and updateMaxIds lifts it to
     * the largest id found in any network.
     */
    public int idCounter;
    public List networks;
    public JSONObject parameters;
    public String siteId;
    public String siteName;

    /**
     * Largest controller index across the networks' events, raised by updateMaxIds.
     */
    public int maxRank;
    /**
     * Reset to null by updateMaxIds whenever the maxima are recomputed.
     */
    public Cell cache;

    public SiteGroup(Domain domain) {
        this.domain = domain;
        this.networks = new ArrayList();
        this.cache = null;
    }

    public static SiteGroup fromJson(JSONObject json, Domain domain, boolean includeChildren) {
        // A null domain fails here, before any field is read.
        Objects.requireNonNull(domain);
        SiteGroup group = new SiteGroup(domain);
        // Missing id, name or address stay null, and a missing icon becomes 0.
        group.siteId = json.optString("id", null);
        group.siteName = json.optString("name", null);
        group.address = json.optString("address", null);
        group.icon = json.optInt("icon");
        // parameters is still null on a fresh group, so only the JSON object's parameters are
        // merged in.
        group.parameters = UiUtils.mergeJson(new JSONObject[] {group.parameters, json.optJSONObject("parameters")});
        // Without includeChildren the group comes back with an empty network list.
        if (includeChildren) {
            JSONArray networksArray = json.optJSONArray("networks");
            if (networksArray != null) {
                int length = networksArray.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        Network2 network = domain.importNetwork(networksArray.optJSONObject(i));
                        // Each imported network is pointed at this group before it is appended, so
                        // the list keeps the JSON order.
                        network.setSite(group, false);
                        group.networks.add(network);
                    }
                }
            }
        }
        return group;
    }

    @Override
    public final Bitmap getIcon() {
        HostActivity host = domain.casa;
        byte[] bytes = UiUtils.bytes;
        return BitmapFactory.decodeResource(host.getResources(), 2131231103);
    }

    /**
     * Connects every network of the site; the networks stay in the list.
     */
    public final void releaseNetworks() {
        // Calling getClass makes a null domain fail with NullPointerException before any network
        // is touched.
        domain.getClass();
        Iterator iterator = networks.iterator();
        while (iterator.hasNext()) {
            ((Network2) iterator.next()).connect();
        }
    }

    /**
     * Returns detached RootNode copies of the controllers of every network, keeping only the first
     * controller seen for each index. For example, with units indexed 1 and 2 in the first network
     * and 2 and 3 in the second, the result holds copies of 1, 2 (from the first network) and 3.
     */
    public final ArrayList collectUnits() {
        ArrayList copies = new ArrayList();
        Iterator it = networks.iterator();
        while (it.hasNext()) {
            Iterator it2 = ((Network2) it.next()).getUnits().iterator(); // collect units
            while (it2.hasNext()) {
                Controller ctrl = (Controller) it2.next();
                int id = ctrl.index;
                boolean exists = false;
                if (!copies.isEmpty()) {
                    Iterator it3 = copies.iterator();
                    while (true) {
                        if (!it3.hasNext()) {
                            break;
                        }
                        if (id == ((Controller) it3.next()).index) {
                            exists = true;
                            break;
                        }
                    }
                }
                if (!exists) {
                    // Each copy has no network, belongs to this site as its tree and has no owner.
                    RootNode node = new RootNode((Network2) null);
                    node.tree = this;
                    node.copyFrom(ctrl);
                    // tree is assigned again after copyFrom so that the copy keeps this site even
                    // if copyFrom overwrote it.
                    node.tree = this;
                    node.owner = null;
                    copies.add(node);
                }
            }
        }
        return copies;
    }

    /**
     * Builds the site's JSON with id and name only when set, address and icon through writeToJson,
     * the domain's session tag under "token", and parameters when present.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            String id = this.siteId;
            if (id != null) {
                json.put("id", id);
            }
            String name = this.siteName;
            if (name != null) {
                json.put("name", name);
            }
            writeToJson(json);
            json.put("token", domain.sessionTag);
            JSONObject params = this.parameters;
            if (params != null) {
                json.put("parameters", params);
            }
        } catch (JSONException e) {
            // A failing put is logged, and the object is returned with whatever was written before
            // the failure.
            DeviceLog.error(this + " export: " + e, e);
        }
        return json;
    }

    /**
     * Returns the next id above idCounter that no site scene uses, and leaves idCounter at that
     * value. For example, with idCounter 3 and scenes 4, 5 and 7, it tries 4 and 5, which are
     * taken, then returns 6.
     */
    public final int allocateId() {
        // Takes one snapshot of the distinct site scenes for all the tries below.
        ArrayList scenes = copyScenes();
        while (true) {
            this.idCounter = this.idCounter + 1;
            Iterator it = scenes.iterator();
            while (true) {
                if (!it.hasNext()) {
                    return this.idCounter;
                }
                if (((Scene) it.next()).siteSceneId == this.idCounter) {
                    break;
                }
            }
        }
    }

    /**
     * Two groups are equal when their id, name, address, icon, network count and parameters
     * (compared with jsonEquals) match, and when every network here has a network with the same id
     * in the other that also agrees on uuid, name, mode and type.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SiteGroup)) {
            return false;
        }
        SiteGroup other = (SiteGroup) obj;
        byte[] bytes = UiUtils.bytes;
        if (!Objects.equals(this.siteId, other.siteId)) {
            return false;
        }
        if (!Objects.equals(this.siteName, other.siteName)) {
            return false;
        }
        if (!Objects.equals(this.address, other.address)) {
            return false;
        }
        if (this.icon != other.icon) {
            return false;
        }
        if (this.networks.size() != other.networks.size()) {
            return false;
        }
        if (!UiUtils.jsonEquals(this.parameters, other.parameters)) {
            return false;
        }
        Iterator it = this.networks.iterator();
        while (it.hasNext()) {
            Network2 n1 = (Network2) it.next();
            boolean found = false;
            Iterator it2 = other.networks.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                Network2 n2 = (Network2) it2.next();
                if (Objects.equals(n2.id, n1.id)) {
                    // the first network with the same id decides
                    if (Objects.equals(n2.uuid, n1.uuid) && Objects.equals(n2.name, n1.name)
                            && Objects.equals(n2.mode, n1.mode) && n2.type == n1.type) {
                        found = true;
                    }
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    public final Scene createScene(Scene templateScene) {
        // Only a template with a positive site id yields a scene; id 0 or a negative id gives
        // null.
        if (templateScene.siteSceneId > 0) {
            int i = templateScene.getSceneType().ordinal();
            Domain domain = this.domain;
            // Ordinal 0 gives a regular site scene, 1 gives an animation site scene, 2 gives a
            // conditional site scene, and any other ordinal gives null; each result copies the
            // template under the template's id.
            if (i == 0) {
                RegularSiteScene scene = new RegularSiteScene(this, templateScene.siteSceneId, domain);
                scene.copyFrom(templateScene);
                return scene;
            } else if (i == 1) {
                SiteAnimationScene anim = new SiteAnimationScene(this, templateScene.siteSceneId, domain);
                anim.copyFrom(templateScene);
                return anim;
            } else if (i == 2) {
                ConditionalSiteScene condScene = new ConditionalSiteScene(this, templateScene.siteSceneId, domain);
                condScene.copyFrom(templateScene);
                return condScene;
            }
        }
        return null;
    }

    /**
     * Returns the role of the first access entry of the current user that refers to this site, and
     * RoleDenied when there is no user or no entry matches.
     */
    public final KeyRole getRole() {
        UserAccount user = this.domain.user;
        if (user != null) {
            Iterator it = user.sites.iterator();
            while (it.hasNext()) {
                AccessControl ac = (AccessControl) it.next();
                BitmapJsonExportable extra = ac.extras;
                // An entry matches when its extras is this very object or a SiteGroup with an
                // equal siteId; extras of any other type fails the cast.
                if (extra != this) {
                    String extraId = ((SiteGroup) extra).siteId;
                    byte[] bytes = UiUtils.bytes;
                    if (!Objects.equals(extraId, this.siteId)) {
                        continue;
                    }
                }
                return ac.role;
            }
            return KeyRole.RoleDenied;
        }
        return KeyRole.RoleDenied;
    }

    @Override
    public final void writeToJson(JSONObject json) throws JSONException {
        String addr = this.address;
        if (addr != null) {
            json.put("address", addr);
        }
        // icon is always written; address only when it is non-null.
        json.put("icon", icon);
    }

    /**
     * Builds one site-level scene per distinct siteSceneId across all networks, merging later
     * same-id network scenes into it, then optionally drops hidden scenes and returns them in the
     * order given by UiUtils.orderScenes.
     */
    public final ArrayList collectScenes(boolean includeHidden) {
        Scene newScene;
        ArrayList scenes = new ArrayList();
        Iterator it = networks.iterator();
        while (it.hasNext()) {
            Iterator it2 = ((Network2) it.next()).getScenes().iterator();
            while (it2.hasNext()) {
                Scene netScene = (Scene) it2.next();
                int id = netScene.siteSceneId;
                boolean merged = false;
                Iterator it3 = scenes.iterator();
                while (true) {
                    if (!it3.hasNext()) {
                        break;
                    }
                    Scene existing = (Scene) it3.next();
                    if (existing.siteSceneId == id) {
                        // A network scene whose id already has a site scene is handed to it
                        // instead of creating another.
                        existing.onSceneAdded(netScene);
                        merged = true;
                        break;
                    }
                }
                // createScene returns null for ids of 0 or less and for unknown types, so those
                // network scenes are left out.
                if (!merged && (newScene = createScene(netScene)) != null) {
                    scenes.add(newScene);
                }
            }
        }
        // Hidden scenes are filtered out only after merging, so the hidden flag checked is the one
        // on the merged site scene.
        if (!includeHidden) {
            ArrayList visible = new ArrayList();
            Iterator it4 = scenes.iterator();
            while (it4.hasNext()) {
                Scene s = (Scene) it4.next();
                if (!s.hidden) {
                    visible.add(s);
                }
            }
            scenes.clear();
            scenes.addAll(visible);
        }
        return UiUtils.orderScenes(scenes);
    }

    /**
     * Returns one getParent copy for each distinct siteSceneId, taken from the first network scene
     * that has that id; allocateId uses it to test which ids are taken.
     */
    public final ArrayList copyScenes() {
        ArrayList copies = new ArrayList();
        Iterator it = networks.iterator();
        while (it.hasNext()) {
            Iterator it2 = ((Network2) it.next()).getScenes().iterator();
            while (it2.hasNext()) {
                Scene s = (Scene) it2.next();
                int id = s.siteSceneId;
                boolean exists = false;
                Iterator it3 = copies.iterator();
                while (true) {
                    if (!it3.hasNext()) {
                        break;
                    }
                    if (((Scene) it3.next()).siteSceneId == id) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    copies.add(s.getParent());
                }
            }
        }
        return copies;
    }

    /**
     * Raises maxRank and idCounter to the largest controller index and scene id found in any
     * network; neither value is ever lowered. For example, with idCounter 2 and scene ids 1 and 5,
     * idCounter becomes 5.
     */
    public final void updateMaxIds() {
        Iterator it = networks.iterator();
        while (it.hasNext()) {
            int maxId = 0;
            for (Controller controller : (ArrayList<Controller>) ((Network2) it.next()).getEvents()) {
                int id = controller.index;
                if (maxId < id) {
                    maxId = id; // find max index
                }
            }
            if (maxId > this.maxRank) {
                this.maxRank = maxId;
            }
        }
        Iterator it2 = networks.iterator();
        while (it2.hasNext()) {
            int maxId = 0;
            for (Scene scene : ((Network2) it2.next()).getScenes()) {
                int id = scene.siteSceneId;
                if (maxId < id) {
                    maxId = id; // find max scene id
                }
            }
            if (maxId > this.idCounter) {
                this.idCounter = maxId;
            }
        }
        // The cache is cleared after both maxima are updated.
        this.cache = null;
    }

    @Override
    public final String toString() {
        // Locale.US keeps the number formatting the same on every device locale.
        return String.format(Locale.US, "Site(id=%s, name=%s, address=%s, icon=%d, networks=%s)", this.siteId, this.siteName, this.address, this.icon, this.networks);
    }

    /** Activates the site before it is opened: every network of the site is connected. */
    public final void activate() {
        releaseNetworks();
    }
}
